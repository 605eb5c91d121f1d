/*
 * Wraps one ONE store purchase client, created on first use and reused by start and startPay
 * through connect. There is no waiting list: each request made while the client is not ready calls
 * startConnection with its own listener. Every purchase the store reports, from the startup query
 * or the purchase listener, goes to PayManager.handlePurchaseData without a state check. Purchase
 * updates then reach the stored payCallback through reportOutcome.
 */
package com.sylavik.games.sdk.paychannel;

import android.app.Activity;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.PayConstants;
import com.sylavik.games.sdk.support.PayManager;
import com.sylavik.games.sdk.util.SdkLogger;

import java.util.List;

/**
 * ONE store channel (type 7) on the ONE store IAP client. A purchase carries "openId##openId" as
 * its developer payload. Paid purchases go to PayManager.handlePurchaseData.
 */
public class OneStoreChannel extends StoreChannel implements PurchasesUpdatedListener {
    /**
     * Null until the first connect and again after stop.
     */
    public PurchaseClient purchaseClient;

    public OneStoreChannel() {
        // Passes the store's user-canceled code and an error-message prefix to StoreChannel.
        super(PurchaseClient.ResponseCode.RESULT_USER_CANCELED, "ONE store error:");
    }

    /**
     * A piece of work that needs a connected client.
     */
    public interface StoreRequest {
        void onReady(PurchaseClient client);

        void onFailed(int code, String message);
    }

    @Override
    public void start(Activity activity) {
        connect(new StoreRequest() {
            @Override
            public void onReady(PurchaseClient client) {
                // Purchases the store still holds are reported again, without a notice to the
                // game.
                client.queryPurchasesAsync(PurchaseClient.ProductType.INAPP, (result, purchases) -> {
                    if (!result.isSuccess()) {
                        SdkLogger.info("queryPurchases failed: " + result.getResponseCode());
                        return;
                    }
                    for (PurchaseData data : purchases) {
                        // Each record is passed with true, marking it as a reissue found at
                        // startup rather than a new purchase.
                        PayManager.getInstance().handlePurchaseData(data, true);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                SdkLogger.info("one store setup failed: " + code + " " + message);
            }
        });
    }

    @Override
    public void stop() {
        if (purchaseClient != null) {
            purchaseClient.endConnection();
            purchaseClient = null;
        }
        payCallback = null;
    }

    @Override
    public boolean supports(int type) {
        return type == PayConstants.ORDER_TYPE_7;
    }

    @Override
    public void startPay(Activity activity, OrderInfo orderInfo, String orderId, PayChannelCallback callback) {
        // Stored before connecting so the later purchase update can reach this caller.
        payCallback = callback;
        // Read once, when the purchase is requested, not when the client becomes ready.
        String openId = LoginManager.getInstance().getCurrentAccount().getOpenId();
        connect(new StoreRequest() {
            @Override
            public void onReady(PurchaseClient client) {
                PurchaseFlowParams params = PurchaseFlowParams.newBuilder()
                        .setProductId(orderInfo.getProductId())
                        .setProductType(PurchaseClient.ProductType.INAPP)
                        .setDeveloperPayload(openId + "##" + openId)
                        .build();
                // The outcome of the flow arrives in onPurchasesUpdated.
                IapResult launch = client.launchPurchaseFlow(activity, params);
                if (launch.isSuccess()) {
                    // A successful launch only means the store screen opened; onDismiss runs now
                    // and the purchase result comes later.
                    callback.onDismiss();
                } else {
                    payFailed(callback, launch.getResponseCode(), launch.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                payFailed(callback, code, message);
            }
        });
    }

    /**
     * ONE store has no product details query here; the callback is not called.
     */
    @Override
    public void querySkuDetails(List<String> skuList, UjoyGpSkuDetailsCallback callback) {
    }

    /**
     * The purchase listener of the store client. Paid purchases are handed to PayManager as new
     * purchases; then the running startPay, if any, is told the outcome.
     */
    @Override
    public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
        // Purchases are handed over without checking their state, unlike the Play channel.
        if (result.isSuccess() && purchases != null) {
            for (PurchaseData data : purchases) {
                PayManager.getInstance().handlePurchaseData(data, false);
            }
        }
        // Reported for every update, successful or not.
        reportOutcome(result.isSuccess(), result.getResponseCode(), result.getMessage());
    }

    /**
     * Runs the request on a connected client, connecting first if needed.
     */
    public final void connect(StoreRequest request) {
        if (purchaseClient == null) {
            purchaseClient = PurchaseClient.newBuilder(LoginState.getContext().getApplicationContext())
                    .setListener(this)
                    .build();
        }
        // The local copy makes the connection callback use the client that started it, even if
        // stop later clears the field.
        PurchaseClient client = purchaseClient;
        if (client.isReady()) {
            request.onReady(client);
            return;
        }
        // Each caller that finds the client not ready starts a connection of its own. Two early
        // calls lead to two startConnection calls, each answering only its own request.
        client.startConnection(result -> {
            if (result.isSuccess()) {
                request.onReady(client);
            } else {
                request.onFailed(result.getResponseCode(), result.getMessage());
            }
        });
    }
}
