package com.sylavik.games.sdk.analytics;

import android.app.Application;

import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.net.AsyncHttp;
import com.sylavik.games.sdk.net.HttpCallback;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.SdkLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends SDK and game events to the log server, without waiting for the answer.
 */
public class AnalyticsTracker {
    public static AnalyticsTracker instance;

    public Application application;

    public static AnalyticsTracker getInstance() {
        synchronized (AnalyticsTracker.class) {
            if (instance == null) {
                instance = new AnalyticsTracker();
            }
            return instance;
        }
    }

    public void init(Application application) {
        this.application = application;
    }

    /**
     * Posts the event to the log URL; when that fails it is sent once more to the fallback log
     * URL. The params travel as JSON text ("{}" when null), URL-encoded like the event name.
     */
    public void trackEvent(String event, Map<String, Object> params) {
        final HashMap<String, String> body = new HashMap<>();
        body.put("gameId", LoginState.getConfig().gameId);
        body.put("deviceId", LoginState.getConfig().deviceId == null ? "" : LoginState.getConfig().deviceId);
        body.put("channel", LoginState.getConfig().channel);
        LoginResult account = LoginManager.getInstance().getCurrentAccount();
        body.put("openId", account == null || account.getOpenId() == null ? "" : account.getOpenId());
        body.put("event", encode(event));
        body.put("data", encode(params == null ? "{}" : new JSONObject(params).toString()));
        body.put("time", String.valueOf(System.currentTimeMillis()));

        AsyncHttp.postAsync(ServerUrls.getLogUrl(), body, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("track " + event + ": " + result);
            }

            @Override
            public void onFailure(Throwable t, int errorNo) {
                AsyncHttp.postAsync(ServerUrls.getLogUrlFallback(), body, null);
            }
        });
    }

    /**
     * Tracks a finished payment as the "purchase" event.
     */
    public void trackPurchase(OrderInfo orderInfo, String orderId, double amount) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("amount", amount);
        params.put("productId", orderInfo.getProductId());
        params.put("gameOrderId", orderInfo.getGameOrderId());
        trackEvent("purchase", params);
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
