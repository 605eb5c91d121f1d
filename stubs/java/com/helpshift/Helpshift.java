/**
 * Stand-in for the Helpshift support desk SDK (not served by the registry): records each call
 * instead of opening the support screens.
 */
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Map;

public class Helpshift {
    /**
     * Name of the last call: "install", "showFAQs" or "showConversation".
     */
    public static String lastCall;
    public static Map<String, Object> lastConfig;

    public static void install(Application application, String platformId, String domain, Map<String, Object> config) {
        record("install", config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        record("showFAQs", config);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        record("showConversation", config);
    }

    public static String getSDKVersion() {
        // A fixed text here, where the real SDK returns its version number.
        return "stand-in";
    }

    public static void record(String call, Map<String, Object> config) {
        lastCall = call;
        lastConfig = config;
        Log.i("Helpshift", call + " " + config);
    }
}
