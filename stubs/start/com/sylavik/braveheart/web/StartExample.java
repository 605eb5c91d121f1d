package com.sylavik.braveheart.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the example game under Robolectric (the Android host here), with the stub
 * server running, and prints what the SDK reports back. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        Intent screen = null;
        while (screen == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(game).getNextStartedActivity();
            Thread.sleep(20);
        }
        System.out.println("[game] next screen: " + (screen == null ? "none" : screen.getComponent().getClassName() + " " + screen.getAction()));
    }
}
