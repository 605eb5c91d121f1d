/*
 * Turns a WalletInfo into the two Google Pay JSON requests. The isReadyToPay check lists only the
 * card method. The payment data request adds gateway tokenization, the transaction's price and the
 * merchant details. Both requests start from baseRequest and baseCardPaymentMethod, which build
 * fresh objects on every call, so the two requests never share JSON objects. JSON errors reach the
 * caller as IllegalArgumentException.
 */
package com.sylavik.games.sdk.support;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.sylavik.games.sdk.bean.WalletInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Google Pay API requests (version 2.0, card payments tokenized by the payment
 * gateway) from a wallet order's pay configuration.
 */
public class GooglePayJson {
    /**
     * The payment gateway that receives the card token.
     */
    public static final String GATEWAY = "useepay";

    /**
     * A client on Google Pay's test environment.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions options = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        return Wallet.getPaymentsClient(activity, options);
    }

    /**
     * Asks whether the payer can pay with one of the wallet's card networks and auth methods.
     * Card arrays that are not JSON array text throw IllegalArgumentException.
     */
    public static JSONObject buildIsReadyToPayRequest(WalletInfo walletInfo) {
        try {
            JSONObject request = baseRequest();
            // The readiness check leaves out tokenizationSpecification, so it asks only whether
            // the payer has a usable card, not how the card would be tokenized.
            request.put("allowedPaymentMethods", new JSONArray().put(baseCardPaymentMethod(walletInfo)));
            return request;
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad wallet pay config", e);
        }
    }

    /**
     * Requests a card token for the gateway, for the final price of the order, shown under the
     * merchant's name. Card arrays that are not JSON array text throw IllegalArgumentException.
     */
    public static JSONObject buildPaymentDataRequest(WalletInfo walletInfo) {
        try {
            JSONObject cardPaymentMethod = baseCardPaymentMethod(walletInfo);
            // Tokenization is added to a freshly built card method, so the shared builder needs no
            // gateway arguments. The gateway merchant id is the wallet's merchantId, the same
            // value that is sent in merchantInfo.
            cardPaymentMethod.put("tokenizationSpecification", new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject()
                            .put("gateway", GATEWAY)
                            .put("gatewayMerchantId", walletInfo.merchantId)));

            JSONObject request = baseRequest();
            request.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod));
            // FINAL marks the total as the amount to be charged, not an estimate. Price, currency
            // and country are copied from WalletInfo unchecked.
            request.put("transactionInfo", new JSONObject()
                    .put("totalPrice", walletInfo.price)
                    .put("totalPriceStatus", "FINAL")
                    .put("currencyCode", walletInfo.currency)
                    .put("countryCode", walletInfo.country));
            request.put("merchantInfo", new JSONObject()
                    .put("merchantName", walletInfo.merchantName)
                    .put("merchantId", walletInfo.merchantId));
            return request;
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad wallet pay config", e);
        }
    }

    /**
     * API version 2.0, shared by both requests.
     */
    public static JSONObject baseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    /**
     * A CARD method limited to the wallet's auth methods and card networks, which WalletInfo keeps
     * as JSON array text.
     */
    public static JSONObject baseCardPaymentMethod(WalletInfo walletInfo) throws JSONException {
        // new JSONArray(String) parses the text, so a value that is not JSON array text throws
        // JSONException here, and the public builders rewrap it.
        return new JSONObject()
                .put("type", "CARD")
                .put("parameters", new JSONObject()
                        .put("allowedAuthMethods", new JSONArray(walletInfo.allowedCardAuthMethods))
                        .put("allowedCardNetworks", new JSONArray(walletInfo.allowedCardNetworks)));
    }
}
