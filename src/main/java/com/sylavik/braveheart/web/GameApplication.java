package com.sylavik.braveheart.web;

import android.app.Application;

import com.sylavik.games.sdk.UJoySDK;

/**
 * The example game's application: creates the SDK once for the process.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UJoySDK.create(this);
    }
}
