/*
 * Entry points behind UJoySDK. login and switchAccount open DialogActivity through startDialog
 * after recording the game activity in LoginState. initWithCallback runs the asynchronous startup
 * chain: device id, then the main thread, the cached account, the router request, applying the
 * config, the queue request, and finally initialized and the game's callback. handleBackPressed,
 * onDestroy and subscribeTopic connect the host activity's back presses, teardown and push topics
 * to the SDK.
 */
package com.sylavik.games.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.activity.DialogActivity;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.config.ServerConfig;
import com.sylavik.games.sdk.util.BackgroundExecutor;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.PrefsUtils;
import com.sylavik.games.sdk.view.LoginView;

/**
 * Starts the SDK's screens and runs the init sequence behind UJoySDK.
 */
public class SdkLauncher {
    /**
     * Set once the router config has been applied during initWithCallback.
     */
    public static boolean initialized;

    /**
     * The two helpers differ only in the action string they hand to startDialog.
     */
    public static void login(Activity activity) {
        startDialog(activity, PayConstants.ACTION_LOGIN);
    }

    public static void switchAccount(Activity activity) {
        startDialog(activity, PayConstants.ACTION_SWITCH);
    }

    /**
     * Remembers the game activity, marks the SDK view as shown and opens DialogActivity with the
     * given action.
     */
    public static void startDialog(Activity activity, String action) {
        // The activity and the shown flag are set before startActivity, so both are already in
        // place while DialogActivity starts.
        LoginState.setActivity(activity);
        LoginState.setViewShown(true);
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.setAction(action);
        activity.startActivity(intent);
    }

    /**
     * Installs the crash handler (which uploads a pending crash log) and the support desk, then
     * resolves the device id. The rest runs on the main thread once the id is known, because
     * requests send it: the cached account is loaded, the router config is fetched, applied and
     * saved under PayConstants.KEY_ROUTER, and the queue is requested before onInitSuccess. A
     * router failure reports onInitFail with the code's message.
     */
    public static void initWithCallback(Activity activity, UjoyInitCallback callback) {
        LoginState.setActivity(activity);
        final Context appContext = activity.getApplicationContext();
        CrashHandler.instance().init(appContext);
        HelpshiftHelper.installHelpshift(activity.getApplication());

        // The device id arrives through a callback, so the remaining steps are posted to the main
        // thread. runOnMainThread always posts, so even a callback that arrives on the main thread
        // runs these steps later.
        UJoySDK.getDeviceId(appContext, deviceId -> BackgroundExecutor.runOnMainThread(() -> {
            LoginManager.getInstance().loadCachedAccount(appContext);
            SdkApi.requestDomain(new ApiCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ServerConfig config = new ServerConfig();
                    config.fromJson(result);
                    // The config is applied before fetchQueue, so the queue request goes out only
                    // after the router config is in place.
                    ServerUrls.applyConfig(config);
                    // The raw router text is stored as received, not the parsed config.
                    PrefsUtils.putString(appContext, PayConstants.KEY_ROUTER, result);
                    SdkApi.fetchQueue();
                    // initialized becomes true only on router success; a failed init does not set
                    // it.
                    initialized = true;
                    if (callback != null) {
                        callback.onInitSuccess();
                    }
                }

                @Override
                public void onFailure(Throwable error, int code) {
                    // On failure the config is neither applied nor saved, and the game gets the
                    // text that ErrorMessages holds for the code.
                    SdkLogger.error("router request failed: " + code, error);
                    if (callback != null) {
                        callback.onInitFail(ErrorMessages.getErrorMessage(code));
                    }
                }
            });
        }));
    }

    /**
     * Returns false after passing the back press to a LoginView shown in the activity; true
     * means the caller handles it (usually by finishing).
     */
    public static boolean handleBackPressed(Activity activity) {
        // android.R.id.content is the parent of the activity's own layout, so only LoginViews
        // placed under it are found.
        LoginView loginView = findLoginView(activity.findViewById(android.R.id.content));
        if (loginView != null) {
            loginView.dealBack();
            return false;
        }
        return true;
    }

    /**
     * The top-most attached LoginView in the tree, or null.
     */
    public static LoginView findLoginView(View view) {
        if (view instanceof LoginView && view.isAttachedToWindow()) {
            return (LoginView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked from last to first because later children draw on top, so the
            // first depth-first match is the top-most LoginView.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                LoginView found = findLoginView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Releases the sign-in delegate, the pay manager's state and LoginState's stored callbacks.
     */
    public static void onDestroy(Activity activity) {
        LoginManager.getInstance().releaseDelegate();
        PayManager.getInstance().release();
        LoginState.clearCallbacks();
    }

    /**
     * Failures, such as no Firebase app being configured, are only logged.
     */
    public static void subscribeTopic(Activity activity, String topic) {
        try {
            // subscribeToTopic returns a Task and only starts the subscription, so this catch sees
            // synchronous errors only; a failure that comes later is not logged here.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception e) {
            SdkLogger.error("subscribeToTopic failed: " + topic, e);
        }
    }
}
