/*
 * Keeps SDK-wide static state: the loaded config and application context, the registered game
 * callbacks, session token and data, the push token, and a weak reference to the current activity.
 * initSdkConfig has to run before code that reads the context or config, such as LoginManager's
 * toasts and preference writes. Most members only read or write one field. setViewShown,
 * setActivity, initSdkConfig, clearCallbacks and getSessionData add logic of their own.
 */
package com.sylavik.games.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoyPayCallback;
import com.sylavik.games.sdk.UjoyDeeplinkCallback;
import com.sylavik.games.sdk.UjoyFcmTokenCallBack;
import com.sylavik.games.sdk.UjoyIsViewShownChangedCallback;
import com.sylavik.games.sdk.config.SdkConfig;

import java.lang.ref.WeakReference;

public class LoginState {
    public static UJoyLoginCallback loginCallback = null;
    public static SdkConfig config = null;
    public static UJoyPayCallback payCallback = null;
    /**
     * -1 means no pending request; LoginManager.handleLoginResult resets it to this value.
     */
    public static int requestCode = -1;
    public static long timestamp = -1;
    public static String sessionToken = null;
    public static String sessionData = null;
    public static UjoyFcmTokenCallBack fcmTokenCallback = null;
    /**
     * Used by LoginManager for toasts and preferences; set by initSdkConfig or setContext.
     */
    public static Context context = null;
    public static boolean viewShown = false;
    public static UjoyIsViewShownChangedCallback viewShownCallback = null;
    public static UjoyDeeplinkCallback deeplinkCallback = null;
    public static String fcmToken = null;

    /**
     * Stores the context and loads a new config, which stays assigned even when the result is
     * false. False means at least one of app id, app key, game id or client id is empty.
     */
    public static boolean initSdkConfig(Context context) {
        LoginState.context = context;

        config = new SdkConfig();
        config.load(context);

        if(TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appKey) ||
           TextUtils.isEmpty(config.gameId) || TextUtils.isEmpty(config.clientId)) {
            return false;
        }

        return true;
    }

    public static UjoyIsViewShownChangedCallback getViewShownCallback() {
        return LoginState.viewShownCallback;
    }

    public static long getTimestamp() {
        return LoginState.timestamp;
    }

    /**
     * Drops the login, pay, push-token and deeplink callbacks; the view-shown callback stays
     * registered.
     */
    public static void clearCallbacks() {
        LoginState.loginCallback = null;
        LoginState.payCallback = null;
        LoginState.fcmTokenCallback = null;
        LoginState.deeplinkCallback = null;
    }

    public static boolean isViewShown() {
        return viewShown;
    }

    public static UjoyDeeplinkCallback getDeeplinkCallback() {
        return deeplinkCallback;
    }

    public static Context getContext() {
        return context;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static SdkConfig getConfig() {
        return config;
    }

    public static int getRequestCode() {
        return requestCode;
    }

    public static UJoyPayCallback getPayCallback() {
        return payCallback;
    }

    public static void setSessionToken(String sessionToken) {
        LoginState.sessionToken = sessionToken;
    }

    public static UjoyFcmTokenCallBack getFcmTokenCallback() {
        return fcmTokenCallback;
    }

    public static UJoyLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static String getFcmToken() {
        return fcmToken;
    }

    public static void setFcmToken(String fcmToken) {
        LoginState.fcmToken = fcmToken;
    }

    public static void setContext(Context context) {
        LoginState.context = context;
    }

    public static  String getSessionData() {
        // Never returns null: unset data reads as an empty string.
        return sessionData == null ? "" : sessionData;
    }

    public static void setConfig(SdkConfig config) {
        LoginState.config = config;
    }

    public static void setLoginCallback(UJoyLoginCallback loginCallback) {
        LoginState.loginCallback = loginCallback;
    }

    public static void setPayCallback(UJoyPayCallback payCallback) {
        LoginState.payCallback = payCallback;
    }

    public static void setRequestCode(int requestCode) {
        LoginState.requestCode = requestCode;
    }

    public static void setTimestamp(long timestamp) {
        LoginState.timestamp = timestamp;
    }

    public static void setFcmTokenCallback(UjoyFcmTokenCallBack fcmTokenCallback) {
        LoginState.fcmTokenCallback = fcmTokenCallback;
    }

    public static void setDeeplinkCallback(UjoyDeeplinkCallback deeplinkCallback) {
        LoginState.deeplinkCallback = deeplinkCallback;
    }

    public static void setViewShown(boolean viewShown) {
        // The callback fires only on a real change and before the field is updated, so isViewShown
        // still returns the old value inside onValueChanged.
        boolean isChanged = LoginState.viewShown != viewShown;
        if(isChanged && viewShownCallback != null) {
            viewShownCallback.onValueChanged(viewShown);
        }
        LoginState.viewShown = viewShown;
    }

    public static void setSessionData(String sessionData) {
        LoginState.sessionData = sessionData;
    }

    public static void setViewShownCallback(UjoyIsViewShownChangedCallback viewShownCallback) {
        LoginState.viewShownCallback = viewShownCallback;
    }

    /**
     * A weak reference keeps no activity alive, so get() can return null once the activity is
     * collected.
     */
    public static WeakReference<Activity> activityRef = null;
    public static void setActivity(Activity activity) {
        // A null activity is ignored and the previous reference is kept.
        if(activity == null) {
           return;
        }


        if(activityRef == null) {
            activityRef = new WeakReference<Activity>(activity);
            return;
        }

        // A different live activity clears the old reference, and the check below then replaces
        // it. Passing the same activity leaves the reference untouched, and a reference already
        // collected is also replaced.
        if(activityRef.get() != null) {
            if(activityRef.get() != activity) {
                activityRef.clear();
            }
        }

        if(activityRef.get() == null) {
            activityRef = new WeakReference<Activity>(activity);
        }
    }

    public static Activity getActivity() {
        // Null when no activity has been set or the last one has been collected.
        return activityRef == null ? null : activityRef.get();
    }
}
