/*
 * Shared outcome reporting for the store channels. A subclass sets payCallback when a purchase
 * starts, and the store's answers go through reportOutcome or payFailed. Both of these must win
 * claimCallback first, so the callback hears onSuccess or onError at most once, even when two
 * answers race. A cancel code becomes the localized cancel text, and any other failure becomes
 * errorPrefix followed by the code and the store's message.
 */
package com.sylavik.games.sdk.paychannel;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.support.LoginState;

/**
 * What the store channels share: the running startPay's callback, told its outcome once.
 */
public abstract class StoreChannel implements PayChannel {
    /**
     * Callback of the running startPay; cleared once it has been told the outcome.
     */
    public PayChannelCallback payCallback;
    /**
     * The store's response code for a purchase the user backed out of, and its name in error texts.
     */
    public final int userCanceledCode;
    public final String errorPrefix;

    public StoreChannel(int userCanceledCode, String errorPrefix) {
        this.userCanceledCode = userCanceledCode;
        this.errorPrefix = errorPrefix;
    }

    /**
     * Tells the running startPay, if any, the outcome of the store's purchase answer.
     */
    public final void reportOutcome(boolean paid, int code, String message) {
        // The field is read once into a local, so the null check and the later claim use the same
        // callback even if another thread clears or replaces the field in between.
        PayChannelCallback callback = payCallback;
        if (callback == null) {
            return;
        }
        if (!paid) {
            payFailed(callback, code, message);
        } else if (claimCallback(callback)) {
            callback.onSuccess();
        }
    }

    /**
     * True for the first caller with the running startPay's callback, which then owns the
     * outcome report.
     */
    public final synchronized boolean claimCallback(PayChannelCallback callback) {
        // The comparison is by identity, so a callback from an earlier startPay that has since
        // been replaced no longer matches and cannot report. Because the method is synchronized,
        // the check and the clear happen as one step.
        if (payCallback != callback) {
            return false;
        }
        payCallback = null;
        return true;
    }

    /**
     * Reports a failed purchase once, with code 0 and the store's message (the user-cancel text
     * when the user backed out).
     */
    public final void payFailed(PayChannelCallback callback, int code, String message) {
        if (!claimCallback(callback)) {
            return;
        }
        // Example: code 3 with message "item unavailable" gives errorPrefix + "3 item
        // unavailable", while a null or empty message gives just errorPrefix + "3".
        if (code == userCanceledCode) {
            message = LoginState.getContext().getString(R.string.ujoy_string_user_cancel);
        } else {
            message = errorPrefix + code + (message == null || message.isEmpty() ? "" : " " + message);
        }
        // The code is always 0 here, so the receiver shows the text built above instead of mapping
        // a code to text.
        callback.onError(0, message);
    }
}
