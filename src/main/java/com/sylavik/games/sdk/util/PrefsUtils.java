/*
 * Static getters and setters over the SDK's one private SharedPreferences file. Every call looks
 * the file up again through the given Context, so any Context of the app reads and writes the same
 * values. Each setter commits its single key in its own edit.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylavik.games.sdk.support.PayConstants;

/**
 * The SDK's own preferences file (PayConstants.CACHE_NAME). Missing values read as "", 0 or
 * false.
 */
public class PrefsUtils {

    public static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PayConstants.CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // read straight after a put therefore sees the new value, but the write is not confirmed
        // when this returns.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key and a stored 0 read the same. The same holds for getLong with 0 and
        // getBoolean with false.
        return getPrefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
