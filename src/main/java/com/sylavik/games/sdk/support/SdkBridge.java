/*
 * Provides static entry points for a game host that drive the UJoy SDK. The host passes plain
 * strings, which are parsed into maps or JSON and forwarded to UJoySDK along with the remembered
 * activity. SDK results come back as named events with string or JSON payloads through one
 * SdkCallback. bindSDKWithPolyProxyCallback should be called first: it stores the callback and
 * flushes messages queued before binding. Until initialization succeeds, each call that carries an
 * activity remembers that activity and registers the init, login, pay and view-visibility
 * listeners. Because the activity is held weakly, most entry points do nothing when it is unset or
 * has been collected.
 */
package com.sylavik.games.sdk.support;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.callback.SdkCallback;
import com.sylavik.games.sdk.util.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkBridge {
    /**
     * Set true only by onInitSuccess. Until then, every bind that carries an activity runs initSdk
     * and registers the listeners again.
     */
    public static boolean initialized;
    /**
     * Set once a callback is bound; it decides whether invokeUnityMessage sends a message now or
     * queues it.
     */
    public static boolean sdkReady;
    public static SdkCallback unityCallback;
    public static WeakReference<Activity> activityRef;
    /**
     * Keyed by action, so only the latest payload for each action survives. Because it is a
     * HashMap, messages are flushed in no particular order.
     */
    public static HashMap<String, Object> pendingMessages;
    public static final Logger logger = Logger.getLogger(SdkBridge.class.getName());

    /**
     * Returns its argument so the call can be used as an expression.
     */
    public static boolean setInitialized(boolean isInitialized) {
        initialized = isInitialized;
        return isInitialized;
    }

    public static void accountLogin() {
        Activity activity = getActivity();
        if (activity == null) return;
        // The activity is read on the caller's thread, and the login itself runs on
        // BackgroundExecutor.
        BackgroundExecutor.execute(() -> UJoySDK.accountLogin(activity));
    }

    public static void bindAccount() {
        Activity activity = getActivity();
        if (activity == null) return;
        UJoySDK.bindAccount(activity);
    }

    public static void bindSDKWithPolyProxyCallback(Activity activity, String appId, SdkCallback callback) {
        // Stored before the flush, so any later invokeUnityMessage call goes straight to the
        // callback.
        unityCallback = callback;
        sdkReady = true;

        if (pendingMessages != null) {
            for (Map.Entry<String, Object> entry : pendingMessages.entrySet()) {
                callback.send(entry.getKey(), entry.getValue());
            }
            // Cleared after sending, so each queued message is delivered once.
            pendingMessages.clear();
        }

        if (!initialized && activity != null) {
            setActivity(activity);

            UJoySDK.initSdk(activity, appId, new UjoyInitCallback() {
                @Override
                public void onInitFail(String error) {
                    // The init and pay listeners use the callback captured at bind time. The login
                    // listeners read getUnityCallback() each time, so they follow any later
                    // rebind.
                    if (callback != null) {
                        callback.send("init_fail", error);
                    }
                }

                @Override
                public void onInitSuccess() {
                    SdkBridge.setInitialized(true);
                    if (callback != null) {
                        callback.send("init_success", "init success");
                    }
                }
            });

            UJoySDK.setLoginCallback(new UJoyLoginCallback() {
                @Override
                public void onBindSuccess() {
                    if (SdkBridge.getUnityCallback() != null) {
                        SdkBridge.getUnityCallback().send("bind_success", "");
                    }
                }

                @Override
                public void onLoginFail(String error) {
                    if (SdkBridge.getUnityCallback() != null) {
                        SdkBridge.getUnityCallback().send("login_fail", error);
                    }
                }

                @Override
                public void onLoginSuccess(LoginResult result) {
                    if (SdkBridge.getUnityCallback() != null) {
                        try {
                            // If building this payload throws, the error is logged and no
                            // login_success event is sent.
                            JSONObject o = new JSONObject();
                            o.put("mode", result.getMode());
                            o.put("openId", result.getOpenId());
                            o.put("token", result.getToken());
                            o.put("unionId", result.getUnionId());
                            o.put("email", result.getEmail());
                            o.put("facebookId", result.getFacebookId());
                            o.put("naverId", result.getNaverId());
                            o.put("googleId", result.getGoogleId());
                            o.put("signature", result.getSignature());
                            o.put("payed", result.getPayed());
                            o.put("time", result.getTime());
                            SdkBridge.getUnityCallback().send("login_success", o);
                        } catch (Exception e) {
                            SdkBridge.getLogger().severe(e.toString());
                        }
                    }
                }

                @Override
                public void onLogoutFail(String error) {
                    if (SdkBridge.getUnityCallback() != null) {
                        SdkBridge.getUnityCallback().send("logout_fail", error);
                    }
                }

                @Override
                public void onLogoutSuccess() {
                    if (SdkBridge.getUnityCallback() != null) {
                        SdkBridge.getUnityCallback().send("logout_success", "");
                    }
                }
            });

            UJoySDK.setPayCallback((status, msg, order) -> {
                if (callback != null) {
                    try {
                        JSONObject sdkMsg = new JSONObject();
                        sdkMsg.put("payStatus", status);
                        sdkMsg.put("msg", msg);
                        // A null order is sent as an empty string, so the orderId key is always
                        // present.
                        sdkMsg.put("orderId", order == null ? "" : order);
                        callback.send("pay_callback", sdkMsg);
                    } catch (Exception e) {
                        logger.severe(e.toString());
                    }
                }
            });

            UJoySDK.setIsViewShownChangedCallback(isShowing -> {
                if (callback != null) {
                    // The visibility flag is sent as the string "1" or "0".
                    callback.send("isViewShown_changed", isShowing ? "1" : "0");
                }
            });
        }
    }

    public static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    // Returns the first non-paused activity from ActivityThread's internal records
    public static Activity getCurrentActivity() {
        // Reads private ActivityThread fields through reflection. Any failure along the way is
        // swallowed and the method returns null. If several activities are unpaused, the iteration
        // order of the map's values decides which one is returned.
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThread.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            for (Object r : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Class<?> recordClass = r.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(r)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(r);
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    public static boolean handleBackPressed() {
        Activity activity = getActivity();
        // With no activity held, returns true without asking the SDK.
        if (activity == null) return true;
        return UJoySDK.handleBackPressed(activity);
    }

    public static void invokeUnityMessage(String action, JSONObject data) {
        // After binding, a message is dropped if the callback is null; before binding, it is
        // queued instead.
        if (sdkReady) {
            SdkCallback cb = unityCallback;
            if (cb != null) {
                cb.send(action, data);
            }
        } else {
            if (pendingMessages == null) {
                pendingMessages = new HashMap<>();
            }
            // A second message with the same action replaces the queued one.
            pendingMessages.put(action, data);
        }
    }

    public static boolean isSdkViewShown() {
        return LoginState.isViewShown();
    }

    public static void logEvent(String type, String data) {
        if (TextUtils.isEmpty(type)) return;

        // Stays null when data is empty, is not valid JSON or has no keys, and trackEvent then
        // receives null. getString turns non-string values into text; for example {"level":5}
        // gives the entry "level" → "5".
        Map<String, Object> dataMap = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    if (dataMap == null) dataMap = new HashMap<>();
                    dataMap.put(key, value);
                }
            } catch (Exception e) {
                logger.severe(e.toString());
            }
        }

        UJoySDK.trackEvent(type, dataMap);
    }

    public static void logout() {
        // Runs on BackgroundExecutor and does not need an activity.
        BackgroundExecutor.execute(UJoySDK::logout);
    }

    public static void openWebView(String url) {
        Activity activity = getActivity();
        if (activity == null) return;
        UJoySDK.openWebView(activity, url);
    }

    public static void pay(String order) {
        Activity activity = getActivity();
        if (activity == null) return;
        // The order JSON is parsed off the UI thread, and pay is then posted to the UI thread.
        // Invalid JSON is only logged, so neither pay nor a pay_callback event follows.
        BackgroundExecutor.execute(() -> {
            try {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setOrderJson(new JSONObject(order));
                activity.runOnUiThread(() -> UJoySDK.pay(activity, orderInfo));
            } catch (JSONException e) {
                logger.severe(e.toString());
            }
        });
    }

    public static void querySkuDetails(String skus) {
        // A null or empty list does nothing and sends no query_detail event.
        if (skus == null || skus.isEmpty()) return;
        // The split does not trim, so "a, b" queries "a" and " b".
        UJoySDK.querySkuDetails(Arrays.asList(skus.split(",")), (code, skuList) -> {
            if (unityCallback != null) {
                try {
                    JSONObject data = new JSONObject();
                    JSONArray json = new JSONArray();
                    // A non-zero code or a null list still sends query_detail, with an empty
                    // skuList array.
                    if (code == 0 && skuList != null) {
                        for (ProductDetails skuDetail : skuList) {
                            JSONObject o = new JSONObject();
                            o.put("productId", skuDetail.getProductId());
                            o.put("title", skuDetail.getTitle());
                            o.put("description", skuDetail.getDescription());
                            ProductDetails.OneTimePurchaseOfferDetails details = skuDetail.getOneTimePurchaseOfferDetails();
                            // Products without a one-time offer, such as subscriptions, are sent
                            // without the price fields.
                            if (details != null) {
                                o.put("formattedPrice", details.getFormattedPrice());
                                // Converts micros to currency units in float; for example 1990000
                                // becomes about 1.99, with small float rounding.
                                o.put("price", details.getPriceAmountMicros() * 1e-6f);
                                o.put("price_currency_code", details.getPriceCurrencyCode());
                            }
                            json.put(o);
                        }
                    }
                    data.put("skuList", json);
                    unityCallback.send("query_detail", data);
                } catch (Exception e) {
                    logger.severe(e.toString());
                }
            }
        });
    }

    public static void setActivity(Activity activity) {
        if (activity == null) return;
        // A null activity is ignored. The same live activity keeps its reference, while a
        // different activity, or a reference whose activity has been collected, is replaced.
        if (activityRef == null) {
            activityRef = new WeakReference<>(activity);
        } else {
            if (activityRef.get() != null && activityRef.get() != activity) {
                // Clearing first makes the next check see null, so a new reference is created for
                // the new activity.
                activityRef.clear();
            }
            if (activityRef.get() == null) {
                activityRef = new WeakReference<>(activity);
            }
        }
    }

    public static void shareToFacebook(String imagePath) {
        Activity activity = getActivity();
        if (activity == null) return;
        // Share results go through the current unity callback; shareToIns, unlike this method,
        // passes no result callback.
        UJoySDK.shareToFacebook(activity, imagePath, new UjoyShareCallback() {
            @Override
            public void shareFail(String error) {
                if (SdkBridge.getUnityCallback() != null) {
                    SdkBridge.getUnityCallback().send("share_fail", error);
                }
            }

            @Override
            public void shareSuccess() {
                if (SdkBridge.getUnityCallback() != null) {
                    SdkBridge.getUnityCallback().send("share_success", "");
                }
            }
        });
    }

    public static void shareToIns(String imagePath) {
        Activity activity = getActivity();
        if (activity == null) return;
        UJoySDK.shareToIns(activity, imagePath);
    }

    public static void showConversation(String metadata) {
        Activity activity = getActivity();
        if (activity == null) return;
        HashMap<String, Object> metadataMap = null;
        // Parsed the same way as logEvent: the map stays null for empty or invalid JSON or JSON
        // with no keys, and values are converted to strings.
        if (!TextUtils.isEmpty(metadata)) {
            try {
                JSONObject metadataJson = new JSONObject(metadata);
                Iterator<String> iterator = metadataJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = metadataJson.getString(key);
                    if (metadataMap == null) metadataMap = new HashMap<>();
                    metadataMap.put(key, value);
                }
            } catch (Exception e) {
                logger.severe(e.toString());
            }
        }
        UJoySDK.showConversation(activity, metadataMap);
    }

    public static void showFaqs(String metadata) {
        Activity activity = getActivity();
        if (activity == null) return;
        HashMap<String, Object> metadataMap = null;
        if (!TextUtils.isEmpty(metadata)) {
            try {
                JSONObject metadataJson = new JSONObject(metadata);
                Iterator<String> iterator = metadataJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = metadataJson.getString(key);
                    if (metadataMap == null) metadataMap = new HashMap<>();
                    metadataMap.put(key, value);
                }
            } catch (Exception e) {
                logger.severe(e.toString());
            }
        }
        UJoySDK.showFaqs(activity, metadataMap);
    }

    public static void showUserCenter() {
        Activity activity = getActivity();
        if (activity == null) return;
        UJoySDK.showUserCenter(activity);
    }

    public static void storeReview() {
        Activity activity = getActivity();
        if (activity == null) return;
        UJoySDK.storeReview(activity);
    }

    public static void subscribeToTopic(String topic) {
        Activity activity = getActivity();
        if (activity == null) return;
        UJoySDK.subscribeToTopic(activity, topic);
    }

    public static void switchAccount() {
        Activity activity = getActivity();
        if (activity == null) return;
        BackgroundExecutor.execute(() -> UJoySDK.switchAccount(activity));
    }

    public static int ujoyLoginType() {
        return UJoySDK.ujoyLoginType();
    }

    public static Logger getLogger() {
        return logger;
    }

    public static SdkCallback getUnityCallback() {
        return unityCallback;
    }
}
