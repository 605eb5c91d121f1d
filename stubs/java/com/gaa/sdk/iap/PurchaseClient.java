/**
 * Stand-in for the ONE store IAP SDK client (com.gaa.sdk:iap, not served by the registry). It
 * connects at once and holds no purchases. A purchase flow reports that the user did not pay
 * (RESULT_USER_CANCELED) unless a test's own call to setNextPurchase set a purchase, which the
 * next flow then delivers as paid.
 */
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

public class PurchaseClient {
    private static PurchaseData nextPurchase;

    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class ResponseCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
    }

    /**
     * Test hook: the next purchase flow reports a paid purchase with this order id and token,
     * carrying the flow's developer payload. Used once.
     */
    public static synchronized void setNextPurchase(String orderId, String purchaseToken) {
        nextPurchase = new PurchaseData(orderId, purchaseToken, null);
    }

    private static synchronized PurchaseData takeNextPurchase() {
        PurchaseData purchase = nextPurchase;
        nextPurchase = null;
        return purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(PurchaseClientStateListener stateListener) {
        ready = true;
        // Calls back at once on the calling thread and never looks at the context given to
        // newBuilder. The real client first binds to the ONE store service and reports setup
        // later.
        stateListener.onSetupFinished(new IapResult(ResponseCode.RESULT_OK, "connected"));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Starts the flow; its outcome reaches the PurchasesUpdatedListener later on the main thread.
     */
    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        // The activity and the product in params are not used. The real client opens the ONE store
        // payment screen for that product; here only setNextPurchase decides the outcome.
        PurchaseData next = takeNextPurchase();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (next != null) {
                PurchaseData paid = new PurchaseData(next.getOrderId(), next.getPurchaseToken(),
                        params.getDeveloperPayload());
                listener.onPurchasesUpdated(new IapResult(ResponseCode.RESULT_OK, "paid"),
                        new ArrayList<>(Collections.singletonList(paid)));
            } else {
                listener.onPurchasesUpdated(new IapResult(ResponseCode.RESULT_USER_CANCELED, "user did not pay"), null);
            }
        });
        return new IapResult(ResponseCode.RESULT_OK, "purchase flow started");
    }

    /**
     * The stand-in holds no unfinished purchases: answers OK with an empty list.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        responseListener.onPurchasesResponse(new IapResult(ResponseCode.RESULT_OK, "ok"), new ArrayList<>());
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            PurchaseClient client = new PurchaseClient();
            client.listener = listener;
            return client;
        }
    }
}
