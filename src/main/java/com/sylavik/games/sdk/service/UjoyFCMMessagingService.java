package com.sylavik.games.sdk.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.SdkLogger;

public class UjoyFCMMessagingService extends FirebaseMessagingService {
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        SdkLogger.log("onDeletedMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages are only logged here. Nothing from the payload is read.
        super.onMessageReceived(message);
        SdkLogger.log("onMessageReceived in: ");
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        SdkLogger.log("onMessageSent");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Acts only when a callback is registered. A token equal to the stored one is not reported
        // again. The new token is stored through setFcmToken before the callback runs.
        if (null != LoginState.getFcmTokenCallback()) {
            if (token.equals(LoginState.getFcmToken())) return;
            LoginState.setFcmToken(token);
            LoginState.getFcmTokenCallback().onSuccess(token);
        }
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        SdkLogger.log("onSendError");
    }
}
