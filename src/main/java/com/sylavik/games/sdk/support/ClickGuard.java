/*
 * Debounces taps by view id through static state, so every view in the process shares one last-tap
 * record.
 */
package com.sylavik.games.sdk.support;

import android.os.SystemClock;

/**
 * Drops repeated taps: a second tap on the same view id within 500 ms counts as a fast click.
 */
public class ClickGuard {
    public static final long INTERVAL = 500;
    /**
     * -1 means no tap recorded yet.
     */
    public static long lastClickTime = -1;
    public static int lastViewId;

    /**
     * Only taps that are let through are recorded, so the window starts at the last accepted tap.
     */
    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        // Example: a tap on id A at 1000 ms and again at 1300 ms returns true. A tap on A at 1600
        // ms returns false and restarts the window. A tap on another id always passes and moves
        // the record to that id.
        if (lastClickTime >= 0 && viewId == lastViewId && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        lastViewId = viewId;
        return false;
    }

    /**
     * Clears the record so the next tap on any id passes.
     */
    public static synchronized void reset() {
        lastClickTime = -1;
        lastViewId = 0;
    }
}
