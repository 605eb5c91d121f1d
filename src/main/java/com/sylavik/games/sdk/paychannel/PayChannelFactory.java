/*
 * Maps a pay type to a store channel. isChannelAvailable looks up the store's client class by name
 * to see whether its library is in the app, and create builds the matching channel. Callers can
 * check availability first so they never build a channel whose store library is absent.
 */
package com.sylavik.games.sdk.paychannel;

import com.sylavik.games.sdk.support.PayConstants;

/**
 * Creates the store channel for a pay type: 6 is Google Play, 7 is ONE store.
 */
public class PayChannelFactory {

    /**
     * True if the type is 6 or 7 and that store's client library is present in the app.
     */
    public static boolean isChannelAvailable(int type) {
        String clientClass;
        if (type == PayConstants.ORDER_TYPE_6) {
            clientClass = "com.android.billingclient.api.BillingClient";
        } else if (type == PayConstants.ORDER_TYPE_7) {
            clientClass = "com.gaa.sdk.iap.PurchaseClient";
        } else {
            return false;
        }
        // Class.forName loads the class by name only, so the check does not refer to the store
        // library's types directly.
        try {
            Class.forName(clientClass);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns a new channel for type 6 or 7, null for any other type.
     */
    public static PayChannel create(int type) {
        if (type == PayConstants.ORDER_TYPE_6) {
            return new GooglePlayChannel();
        } else if (type == PayConstants.ORDER_TYPE_7) {
            return new OneStoreChannel();
        }
        // Any type other than 6 or 7, for example 5, gets null, which callers have to handle.
        return null;
    }
}
