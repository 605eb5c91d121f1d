/*
 * Static helpers used across the SDK, with no state beyond one SecureRandom. They cover random
 * letter-and-digit strings, null-tolerant array search, toasts that work from any thread, view and
 * keyboard handling, retry backoff, query text, a once-a-day interval check, resource lookup by
 * name and time formatting.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Small shared helpers: toasts, views, text and time.
 */
public class CrashReporter {
    public static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * The guest hint is shown again at most once a day.
     */
    public static final long GUEST_HINT_INTERVAL = 24 * 60 * 60 * 1000L;
    public static final SecureRandom random = new SecureRandom();

    /**
     * Letters and digits only.
     */
    public static String randomString(int length) {
        // Each character is picked uniformly from the 62 in CHARS. A length of 0 gives "", and a
        // negative length throws in the StringBuilder constructor.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * False for a null array; a null value matches a null entry.
     */
    public static boolean contains(String[] array, String value) {
        if (array == null) return false;
        for (String item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context context, int resId) {
        if (context == null) return;
        // The string is resolved first, so the String overload takes care of the thread switch.
        showToast(context, context.getString(resId));
    }

    /**
     * Shows a short toast on the main thread: at once when called there, otherwise posted.
     */
    public static void showToast(Context context, String text) {
        if (context == null) return;
        // A Toast has to be shown on a looper thread, so calls from other threads post to the main
        // thread and the toast appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            BackgroundExecutor.runOnMainThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Removes the view from its parent; a null view or one without a parent is left alone.
     */
    public static void hideView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Wait in ms before resending an unpaid order: 1 s with 3 tries left, 2 s with 2, 4 s with 1.
     */
    public static long getRetryDelay(int retryCount) {
        // Worked values: a count of 3 or more gives 1000 ms, and 0 gives 8000 ms. A negative count
        // keeps doubling, for example -1 gives 16000 ms.
        return 1000L << Math.max(0, 3 - retryCount);
    }

    /**
     * Joins key=value pairs with "&". Values are not URL-encoded here; a null value is written
     * as empty.
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Pairs follow the map's iteration order, so a HashMap gives no fixed order. For
            // example, a=1 and b=null give "a=1&b=".
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    public static void hideSoftInput(View view) {
        // Flags 0 puts no restriction on the hide, so the keyboard is hidden however it was
        // opened.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True once the guest hint interval (24 hours) has passed since last.
     */
    public static boolean isIntervalElapsed(long last, long now) {
        // Works by subtraction. Example: last 0 and now 86,400,000 gives true at exactly 24 hours,
        // and a last that lies after now gives a negative difference and false.
        return now - last >= GUEST_HINT_INTERVAL;
    }

    /**
     * Resolves a name such as "R.drawable.ujoy_avatar_3" in the app's resources; 0 when the
     * name is malformed or unknown.
     */
    public static int getResourceId(Context context, String name) {
        if (context == null || name == null) return 0;
        // Example: "R.drawable.ujoy_avatar_3" splits into type "drawable" and name
        // "ujoy_avatar_3". The first part is never checked, and getIdentifier returns 0 for an
        // unknown name.
        String[] parts = name.split("\\.");
        if (parts.length != 3) return 0;
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String formatTime(long millis) {
        // Every call gets its own SimpleDateFormat, which is not thread-safe to share. The time
        // zone is the device's default, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
