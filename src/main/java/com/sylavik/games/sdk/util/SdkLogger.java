/*
 * Sends SDK log lines to android.util.Log under the fixed tag, so they can be filtered together.
 * log and debug both write at debug level, and logError and both error overloads write at error
 * level.
 */
package com.sylavik.games.sdk.util;

import android.util.Log;

/**
 * SDK log lines, all under one tag.
 */
public class SdkLogger {
    public static final String TAG = "UjoySDK";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
