package com.sylavik.games.sdk.paychannel;

/**
 * Outcome of one PayChannel.startPay call. onDismiss may come first; then exactly one of
 * onSuccess or onError.
 */
public interface PayChannelCallback {
    /**
     * The store's purchase screen is up, so the SDK's loading view can go.
     */
    void onDismiss();

    /**
     * The store reported the purchase as made; it was handed to PayManager.
     */
    void onSuccess();

    /**
     * The purchase did not happen. A positive code is an SDK error code that PayManager maps to
     * its text; store failures pass 0 with the store's message.
     */
    void onError(int code, String message);
}
