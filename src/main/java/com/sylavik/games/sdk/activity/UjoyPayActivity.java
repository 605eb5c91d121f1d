/*
 * Runs a Google Pay purchase for the WalletInfo passed in the intent and reports the outcome
 * through the pay callback in LoginState. onCreate checks isReadyToPay, then requests payment data
 * and hands the resulting task to paymentLauncher. A successful result reaches handlePaymentData,
 * which sends the payment token to the server through SdkApi.validateWallet. payFinish is called
 * with 1 for failure, 10 for success and 20 for pending, and pending orders are queued with
 * PayManager.
 */
package com.sylavik.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.contract.TaskResultContracts;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.WalletInfo;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.GooglePayJson;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.PayManager;
import com.sylavik.games.sdk.util.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UjoyPayActivity extends AppCompatActivity {
    public View loadingLayout;

    /**
     * Order details read from the intent extra; they build both Google Pay requests and supply the
     * order id for reporting.
     */
    public WalletInfo walletInfo;

    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires.
     */
    public final ActivityResultLauncher<Task<PaymentData>> paymentLauncher = registerForActivityResult(
            new TaskResultContracts.GetPaymentDataResult(),
            result -> {
                int statusCode = result.getStatus().getStatusCode();
                SdkLogger.debug("useepay result:" + statusCode);
                // Only SUCCESS carries payment data; a cancel reports the user-cancel text, and
                // any other status reports its numeric code.
                switch (statusCode) {
                    case CommonStatusCodes.SUCCESS:
                        PaymentData paymentData = result.getResult();
                        handlePaymentData(paymentData);
                        break;
                    case CommonStatusCodes.CANCELED:
                        reportPayFailure(getString(R.string.ujoy_string_user_cancel));
                        finish();
                        break;
                    default:
                        reportPayFailure("Google Pay API error:" + statusCode);
                        finish();
                        break;
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ujoy_activity_pay);
        loadingLayout = findViewById(R.id.ujoy_loading_layout);

        Intent intent = getIntent();
        // The extra must be present, because walletInfo is dereferenced when building requests and
        // reporting results.
        walletInfo = (WalletInfo) intent.getSerializableExtra("WalletInfo");

        final PaymentsClient payClient = GooglePayJson.createPaymentsClient(this);
        // Payment data is requested only after isReadyToPay completes successfully; a failed check
        // reports the exception text and finishes.
        payClient.isReadyToPay(IsReadyToPayRequest.fromJson(GooglePayJson.buildIsReadyToPayRequest(walletInfo).toString())).addOnCompleteListener(
                task -> {
                    if (task.isSuccessful()) {
                        SdkLogger.debug("useepay isReadyToPay");
                        payClient.loadPaymentData(
                                PaymentDataRequest.fromJson(
                                        GooglePayJson.buildPaymentDataRequest(walletInfo).toString()
                                )
                        ).addOnCompleteListener(paymentLauncher::launch);
                    } else {
                        reportPayFailure(task.getException().toString());
                        SdkLogger.error("isReadyToPay failed", task.getException());
                        finish();
                    }
                });
    }

    public final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    public final void reportPayFailure(String hint) {
        if (LoginState.getPayCallback() != null) {
            // Code 1 signals failure, with the hint as the message and the current order id.
            LoginState.getPayCallback().payFinish(1, hint,walletInfo.orderId);
        }
    }

    /**
     * Reads the payment token from the response and sends it to the server for validation.
     *
     * @param paymentData A response object returned by Google after a payer approves payment.
     */
    public final void handlePaymentData(PaymentData paymentData) {
        String paymentInfo = paymentData.toJson();
        try {
            // The token sits at paymentMethodData.tokenizationData.token in the response JSON; a
            // missing key throws JSONException, which is reported as a failure below.
            JSONObject paymentMethodData = new JSONObject(paymentInfo)
                    .getJSONObject("paymentMethodData");
            JSONObject tokenData = paymentMethodData.getJSONObject("tokenizationData");
            String token = tokenData.getString("token");
            showLoading();
            SdkApi.validateWallet(token, this.walletInfo, new ApiCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    hideLoading();
                    // The server answers with a status word; any word other than the three handled
                    // reports nothing and only finishes.
                    switch (result) {
                        case "Succeeded":
                            if (LoginState.getPayCallback() != null) {
                                LoginState.getPayCallback().payFinish(10, "", walletInfo.orderId);
                            }
                            break;
                        case "Canceled":
                            reportPayFailure(getString(R.string.ujoy_string_user_cancel));
                            break;
                        case "Pending":
                            if (LoginState.getPayCallback() != null) {
                                LoginState.getPayCallback().payFinish(20, "", walletInfo.orderId);
                            }
                            // Pending orders are queued under the current account's open id, so a
                            // current account must exist here.
                            PayManager.getInstance().enqueueRecord(walletInfo.orderId,
                                    LoginManager.getInstance().getCurrentAccount().getOpenId());
                            break;
                    }

                    finish();
                }

                @Override
                public void onFailure(Throwable throwable, int code) {
                    hideLoading();
                    if (LoginState.getPayCallback() != null) {
                        // Positive codes are mapped through ErrorMessages; otherwise the exception
                        // message is used.
                        String message = code > 0 ? ErrorMessages.getErrorMessage(code) :  throwable.getMessage();
                        // Error 30007 is reported as pending with code 20 and queued like a
                        // Pending answer; other errors report failure with an empty order id.
                        if (code == 30007) {
                            LoginState.getPayCallback().payFinish(20, message, walletInfo.orderId);
                            PayManager.getInstance().enqueueRecord(walletInfo.orderId,
                                    LoginManager.getInstance().getCurrentAccount().getOpenId());
                        } else {
                            LoginState.getPayCallback().payFinish(1, message, "");
                        }
                    }
                    finish();

                }
            });

        } catch (JSONException e) {
            SdkLogger.debug("handlePaymentSuccess Error: " + e);
            reportPayFailure(e.getMessage());
            finish();
        }
    }
}
