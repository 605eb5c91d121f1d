/*
 * Static facade that a game calls for account, payment, sharing, support, analytics and device-id
 * features. Each call is forwarded to the login, pay, launcher or tracker singletons. create must
 * run first with the Application: it installs a lifecycle hook and records in initialized whether
 * the shared config loaded. initSdk later checks that flag before writing the appId and package
 * name into the config held by LoginState. That config is the shared state most methods read: its
 * channel field chooses the review, SKU and payment paths, and its deviceId caches the id that
 * getDeviceId resolves.
 */
package com.sylavik.games.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sylavik.games.sdk.analytics.AnalyticsTracker;
import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.util.AppInfo;
import com.sylavik.games.sdk.util.BackgroundExecutor;
import com.sylavik.games.sdk.util.DeviceInfo;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.util.PrefsUtils;
import com.sylavik.games.sdk.util.SignatureUtil;
import com.sylavik.games.sdk.support.HelpshiftHelper;
import com.sylavik.games.sdk.support.SdkLauncher;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.PayManager;
import com.sylavik.games.sdk.support.PayConstants;
import com.sylavik.games.sdk.api.ServerUrls;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UJoySDK {

    /**
     * Set only by create, from the result of LoginState.initSdkConfig; while it is false, initSdk
     * reports the ujoy_string_err_10002 message to a supplied callback instead of initialising.
     */
    public static boolean initialized = false;

    /**
     * Must run during Application setup and before initSdk, because initSdk reads the flag set
     * here and the lifecycle hook only sees activities created after registration.
     */
    public static void create(Application application) {

        // Only onActivityCreated does any work; every activity created afterwards in this process,
        // the game's own included, has its font scale reset.
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(
                            Activity activity, Bundle bundle) {
                        Resources resources = activity.getResources();
                        // A fresh Configuration carrying fontScale 1 is applied to the activity's
                        // resources, so text size there does not follow the user's system
                        // font-size setting.
                        Configuration configuration = new Configuration();
                        configuration.fontScale = 1;
                        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {}

                    @Override
                    public void onActivityResumed(Activity activity) {}

                    @Override
                    public void onActivityPaused(Activity activity) {}

                    @Override
                    public void onActivityStopped(Activity activity) {}

                    @Override
                    public void onActivitySaveInstanceState(
                            Activity activity, Bundle bundle) {}

                    @Override
                    public void onActivityDestroyed(Activity activity) {}
                });

        // init sdk
        initialized = LoginState.initSdkConfig(application);
        // init
        AnalyticsTracker.getInstance().init(application);
    }

    public static void setFcmTokenCallBack(UjoyFcmTokenCallBack tokenCallBack) {
        LoginState.setFcmTokenCallback(tokenCallBack);
    }

    public static void setLoginCallback(UJoyLoginCallback callback) {
        LoginState.setLoginCallback(callback);
    }

    public static void setPayCallback(UJoyPayCallback payCallback) {
        LoginState.setPayCallback(payCallback);
    }

    /**
     * Returns the cached account's mode, or 1 when no account is cached; for example, calling this
     * before any login gives 1.
     */
    public static int ujoyLoginType() {
        LoginResult result = LoginManager.getInstance().getCurrentAccount();
        if (result == null) {
            return 1;
        }
        return result.getMode();
    }

    public static void logout() {
        LoginManager.getInstance().logout();
    }

    public static void accountLogin(Activity activity) {
        // A null activity raises a RuntimeException rather than returning quietly; the login flow
        // itself is run by SdkLauncher.
        if (activity == null) {
            throw new RuntimeException("context is null, fail to login.");
        }
        SdkLauncher.login(activity);
    }

    public static void switchAccount(Activity activity) {
        if (activity == null) {
            // Same null guard and message as accountLogin, followed by the launcher's switch flow.
            throw new RuntimeException("context is null, fail to login.");
        }
        SdkLauncher.switchAccount(activity);
    }

    public static void bindAccount(Activity activity) {
        // Does nothing when no account is cached, so binding needs an earlier login; unlike
        // showUserCenter, it does not check isLoggedIn.
        if (LoginManager.getInstance().getCurrentAccount() == null) return;
        UserManagerActivity.start(activity, "intent_key_action_bind");
    }

    public static void showUserCenter(Activity activity) {
        LoginResult result = LoginManager.getInstance().getCurrentAccount();
        // The user center opens only when an account is cached and reports itself logged in;
        // otherwise the call is a silent no-op.
        if (result != null && result.isLoggedIn()) {
            UserManagerActivity.start(activity, "intent_key_action_home");
        }
    }

    public static void onActivityResult(
            Activity activity, int requestCode, int resultCode, Intent data) {
        // Games forward their own onActivityResult here so the login manager receives request
        // code, result code and data; the activity argument is not passed on.
        LoginManager.getInstance().forwardActivityResult(requestCode, resultCode, data);
    }

    public static boolean handleBackPressed(Activity activity) {
        return SdkLauncher.handleBackPressed(activity);
    }

    /** Resolves a device id: advertising id, then android id, then a stored random id. */
    public static void getDeviceId(Context context, UjoyDeviceIdCallback callback) {
        // With a cached deviceId, the callback runs at once on the caller's thread; otherwise the
        // id is resolved on a background thread and the callback runs there.
        if (TextUtils.isEmpty(LoginState.getConfig().deviceId)) {
            BackgroundExecutor.execute(
                    () -> {
                        String googleAdId = "";
                        try {
                            // getAdvertisingIdInfo is a blocking call, which is why this lookup
                            // runs through BackgroundExecutor.
                            AdvertisingIdClient.Info idInfo =
                                    AdvertisingIdClient.getAdvertisingIdInfo(context);
                            // The advertising id is used only when limit-ad-tracking is off;
                            // otherwise googleAdId stays empty and the fallbacks below take over.
                            if (!idInfo.isLimitAdTrackingEnabled()) {
                                googleAdId = idInfo.getId();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The fallback chain sits in finally, so a failed advertising-id
                            // lookup still ends in a callback. The literal compared here and an
                            // empty value both count as unusable and lead to ANDROID_ID.
                            if ("00000000-0000-0000-0000-000000000000".equals(googleAdId)
                                    || TextUtils.isEmpty(googleAdId)) {
                                googleAdId =
                                        Settings.Secure.getString(
                                                context.getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
                            }
                            if (TextUtils.isEmpty(googleAdId)) {
                                // Session data from LoginState is the next candidate when
                                // ANDROID_ID is empty.
                                googleAdId = LoginState.getSessionData();
                            }
                            if (googleAdId.isEmpty()) {
                                // Last resort: a random 16-character string stored under
                                // key_self_adid, so later launches reuse the same value instead of
                                // generating a new one.
                                String adid =
                                        PrefsUtils.getString(
                                                context, "key_self_adid");
                                if (adid.isEmpty()) {
                                    adid =
                                            CrashReporter.randomString(16);
                                    PrefsUtils.putString(
                                            context,
                                            "key_self_adid",
                                            adid);
                                }
                                googleAdId = adid;
                            }
                            // Caching in the shared config makes later calls in this process take
                            // the immediate else branch.
                            LoginState.getConfig().deviceId = googleAdId;
                            callback.onResult(googleAdId);
                        }
                    });
        } else {
            callback.onResult(LoginState.getConfig().deviceId);
        }
    }

    /**
     * init module ,use at least once
     *
     * @param context
     * @param appId
     */
    public static void initSdk(Activity context, String appId, UjoyInitCallback callback) {
        // Passing null as the package name makes the overload below store the application's own
        // package name.
        initSdk(context, appId, null, callback);
    }

    /**
     * init module ,use at least once
     *
     * @param context
     * @param appId
     * @param packageNameBase64
     */
    public static void initSdk(
            Activity context,
            String appId,
            String packageNameBase64,
            UjoyInitCallback callback) {
        if (context == null) {
            SdkLogger.logError("[UJoySDK:init] error: activity cannot be null");
            return;
        }
        // When create failed to load the config, a non-null callback gets the localized error, and
        // appId and packageName are left unchanged.
        if (!initialized && callback != null) {
            callback.onInitFail(context.getString(R.string.ujoy_string_err_10002));
            return;
        }
        LoginState.getConfig().appId = appId;
        // A null or empty packageNameBase64 stores the app's own package name; any other value is
        // stored unchanged.
        if (TextUtils.isEmpty(packageNameBase64)) {
            LoginState.getConfig().packageName = AppInfo.getPackageName(context.getApplicationContext());
        } else {
            LoginState.getConfig().packageName = packageNameBase64;
        }
        // The config fields are written before SdkLauncher.initWithCallback receives the activity
        // and callback.
        SdkLauncher.initWithCallback(context, callback);
    }

    public static void subscribeForDeepLink(UjoyDeeplinkCallback deeplinkCallback) {
        LoginState.setDeeplinkCallback(deeplinkCallback);
    }

    public static void showFaqs(Activity activity, HashMap<String, Object> config) {
        // Help-desk calls are gated on SdkLauncher.initialized, a different flag from this class's
        // initialized, and return silently until it is set.
        if (!SdkLauncher.initialized) {
            return;
        }
        HelpshiftHelper.showFaqsWithMetadata(activity, config);
    }

    public static void showConversation(Activity activity, HashMap<String, Object> config) {
        if (SdkLauncher.initialized) {
            HelpshiftHelper.showConversationWithMetadata(activity, config);
        }
    }
    public static void onDestroy(Activity context){
        SdkLogger.log("onDestroy");
        SdkLauncher.onDestroy(context);
    }

    public static boolean isSdkViewShown()
    {
        return LoginState.isViewShown();
    }

    public static void setIsViewShownChangedCallback(UjoyIsViewShownChangedCallback ujoyIsViewShownChangedCallback)
    {
        LoginState.setViewShownCallback(ujoyIsViewShownChangedCallback);
    }



    public static void subscribeToTopic(Activity activity, String topic) {
        SdkLauncher.subscribeTopic(activity, topic);
    }

    public static void shareToFacebook(
            Activity activity, String imagePath, UjoyShareCallback callback) {
        // A server-supplied list of disabled shares is checked first; if it contains "facebook",
        // the method returns with no toast and no callback.
        if (CrashReporter.contains(ServerUrls.getDisabledShares(), "facebook")) return;
        // Presence of the Facebook app is checked by package name; when it is absent, a hint toast
        // is shown and nothing is shared.
        if (!DeviceInfo.isAppInstalled(activity, "com.facebook.katana")) {
            CrashReporter.showToast(activity.getApplicationContext(), R.string.ujoy_string_fb_install_hint);
            return;
        }
        LoginManager.getInstance().share(activity, imagePath, callback);
    }

    public static void shareToIns(Activity activity, String imagePath) {
        if (CrashReporter.contains(ServerUrls.getDisabledShares(), "ins")) return;
        if (!DeviceInfo.isAppInstalled(activity, "com.instagram.android")) {
            CrashReporter.showToast(activity.getApplicationContext(), R.string.ujoy_string_ins_install_hint);
            return;
        }
        // The send intent targets Instagram's share handler activity directly; the chooser built
        // from it wraps that one target.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setClassName(
                "com.instagram.android",
                "com.instagram.share.handleractivity.ShareHandlerActivity");

        File file = new File(imagePath);
        try {
            // The FileProvider authority is the app package plus ".provider" and must match a
            // provider declared by the app, otherwise getUriForFile throws
            // IllegalArgumentException, which the catch below swallows.
            intent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                            activity.getApplicationContext(),
                            activity.getPackageName() + ".provider",
                            file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final Intent chooser = Intent.createChooser(intent, "Share to");
            activity.startActivity(chooser);
            // share_show is tracked only after the chooser starts, so a failed URI lookup or
            // launch records nothing.
            trackEvent("share_show", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String event, Map<String, Object> param) {
        AnalyticsTracker.getInstance().trackEvent(event, param);
    }

    public static void openWebView(Activity activity, String url) {
        UjoyProtocolActivity.start(activity, url);
    }

    public static void storeReview(Activity activity) {
        // Store review runs only for the GP channel, compared case-insensitively; other channels
        // make this a no-op.
        if (LoginState.getConfig().channel.equalsIgnoreCase("GP")) {

            ReviewManager manager = ReviewManagerFactory.create(activity);
            // Two-step Play review flow: request a ReviewInfo, then launch the flow with it only
            // if the request succeeded. Both outcomes are only logged, with no callback to the
            // game.
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(
                    task -> {
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(
                                    task1 ->
                                            SdkLogger.log(
                                                    "result:" + task1.isSuccessful()));
                        } else {
                            // There was some problem, continue regardless of the result.
                            if (task.getException() != null) {
                                SdkLogger.log(
                                        "error:" + task.getException().getMessage());
                            }
                        }
                    });
        }
    }

    public static void querySkuDetails(List<String> skuIds, UjoyGpSkuDetailsCallback callback) {
        // SKU details are queried only on the GP channel; on other channels the callback is never
        // invoked.
        if (LoginState.getConfig().channel.equalsIgnoreCase("GP")) {
            PayManager.getInstance().querySkuDetails(skuIds, callback);
        }
    }

    /**
     * The channel picks the payment path: OS passes the ONE store type and GP the Google Play
     * type. Unknown channels do nothing.
     */
    public static void pay(Activity activity, OrderInfo orderInfo) {
        // Channel checks ignore case, so a configured "gp" takes the Google Play branch, for
        // example.
        if (LoginState.getConfig().channel.equalsIgnoreCase("OS")) {
            PayManager.getInstance().pay(activity, orderInfo, PayConstants.ORDER_TYPE_7);
        } else if (LoginState.getConfig().channel.equalsIgnoreCase("GP")) {
            PayManager.getInstance().pay(activity, orderInfo, PayConstants.ORDER_TYPE_6);
        } else if (LoginState.getConfig().channel.equalsIgnoreCase("ZY")
                || LoginState.getConfig().channel.equalsIgnoreCase("UJOY")) {
            // For ZY and UJOY, the account's pay source is compared case-sensitively to "Wallet":
            // a match pays from the wallet, and anything else opens the web checkout.
            if (LoginManager.getInstance().getCurrentAccount()
                    .getInAppSwitchPaySource().equals("Wallet")) {
                PayManager.getInstance().payWithWallet(activity, orderInfo);
            } else {
                HashMap<String, String> map = buildOrderParams(orderInfo);
                // The checkout host gains a "-test" suffix when the API base URL contains
                // "api-test". The query carries the URL-encoded extra, the signed parameter string
                // built from buildOrderParams with the config signKey, and ts in current epoch
                // milliseconds.
                UJoySDK.openWebView(
                        activity,
                        "https://checkout"
                                + (ServerUrls.getApiBaseUrl().contains("api-test") ? "-test" : "")
                                + ".game.example?extra="
                                + Uri.encode(orderInfo.getExtra())
                                + "&"
                                + SignatureUtil.sign(map, LoginState.getConfig().signKey)
                                + "&ts="
                                + System.currentTimeMillis());
            }
        }
    }

    /**
     * Collects the eight fields that are signed for web checkout. A cached account must exist
     * because openId and token are read from it, and gameServerId is turned into text by string
     * concatenation, so 12 becomes "12".
     */
    public static HashMap<String, String> buildOrderParams(OrderInfo orderInfo) {
        HashMap<String, String> values = new HashMap<>();
        values.put("gameId", LoginState.getConfig().gameId);
        values.put("channel", LoginState.getConfig().channel);
        values.put("openId", LoginManager.getInstance().getCurrentAccount().getOpenId());
        values.put("token", LoginManager.getInstance().getCurrentAccount().getToken());
        values.put("gameOrderId", orderInfo.getGameOrderId());
        values.put("gameServerId", orderInfo.getGameServerId() + "");
        values.put("gameRoleId", orderInfo.getGameRoleId());
        values.put("productId", orderInfo.getProductId());
        return values;
    }
}
