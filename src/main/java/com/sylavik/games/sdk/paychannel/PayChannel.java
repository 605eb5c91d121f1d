package com.sylavik.games.sdk.paychannel;

import android.app.Activity;

import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.bean.OrderInfo;

import java.util.List;

/**
 * A store billing channel driven by PayManager: it connects to the store, runs one purchase at a
 * time and hands paid purchases to PayManager for reporting.
 */
public interface PayChannel {
    /**
     * Connects to the store and hands purchases the store still holds to PayManager as reissues.
     */
    void start(Activity activity);

    /**
     * Ends the store connection; the channel is not used again.
     */
    void stop();

    /**
     * True if this channel serves the given pay type (6 Google Play, 7 ONE store).
     */
    boolean supports(int type);

    /**
     * Buys orderInfo's product for the SDK order orderId and reports the outcome once through
     * callback.
     */
    void startPay(Activity activity, OrderInfo orderInfo, String orderId, PayChannelCallback callback);

    /**
     * Looks up the store's details of the given product ids; code 0 means success.
     */
    void querySkuDetails(List<String> skuList, UjoyGpSkuDetailsCallback callback);
}
