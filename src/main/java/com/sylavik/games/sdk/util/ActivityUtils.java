/*
 * One helper that gives every SDK activity the same window flags.
 */
package com.sylavik.games.sdk.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window defaults shared by the SDK activities.
 */
public class ActivityUtils {

    /**
     * Keeps the screen on while an SDK page is shown, and lets the soft keyboard resize the
     * layout instead of covering the inputs; the keyboard starts hidden.
     */
    public static void applyDefaults(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The two soft input values are combined with OR: one sets how the layout adjusts and the
        // other sets the keyboard's starting state. setSoftInputMode replaces any mode set before
        // it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
