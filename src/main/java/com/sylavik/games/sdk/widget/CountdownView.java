/*
 * Full-screen countdown that removes itself and runs a callback when the time is up. The
 * constructor shows the starting value and posts the first tick. Each tick subtracts one second
 * and either redraws and reposts itself, or, at or below zero, detaches the view and runs
 * onFinish. Detaching the view by any route cancels the pending tick.
 */
package com.sylavik.games.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;

/**
 * Full-screen wait shown while the server is busy. It shows the remaining whole seconds, ticks
 * once a second on the main looper, and at zero removes itself and runs onFinish.
 */
public class CountdownView extends FrameLayout {

    /**
     * Bound to the main looper, so ticks run on the UI thread and may touch the text view.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable onFinish;
    public final TextView countdownText;
    /**
     * Goes down by exactly 1000 per tick and is clamped to 0 at the end.
     */
    public long remainingMillis;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Worked example: starting at 5000, the text shows 5, 4, 3, 2, 1 at 0 to 4 seconds,
            // and the fifth tick reaches 0 and finishes. Starting at 1500 it shows 2, then 1, and
            // ends after two ticks.
            remainingMillis -= 1000;
            if (remainingMillis <= 0) {
                remainingMillis = 0;
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(CountdownView.this);
                }
                // Runs after the view is detached, so onFinish already sees it gone.
                if (onFinish != null) {
                    onFinish.run();
                }
            } else {
                showRemaining();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountdownView(Context context, long millis, Runnable onFinish) {
        super(context);
        this.onFinish = onFinish;
        this.remainingMillis = millis;
        LayoutInflater.from(context).inflate(R.layout.ujoy_view_countdown, this, true);
        countdownText = findViewById(R.id.ujoy_countdown_text);
        showRemaining();
        // A start of 0 or less still shows for one second before the first tick ends it.
        handler.postDelayed(tick, 1000);
    }

    public final void showRemaining() {
        // Partial seconds count as a whole second, so 1500 ms shows 2.
        int seconds = (int) ((remainingMillis + 999) / 1000);
        countdownText.setText(getContext().getString(R.string.ujoy_string_countdown, seconds));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view taken off the screen before the end (e.g. its activity closed) stops ticking and
        // never runs onFinish.
        handler.removeCallbacks(tick);
    }
}
