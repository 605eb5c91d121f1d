package com.sylavik.braveheart.web;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import com.sylavik.games.sdk.UJoySDK;

/**
 * The example game's application: sets Firebase up with the example's own made-up project values
 * (what a google-services file would give) and creates the SDK once for the process.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId("1:104729:android:5e1f0a9c3b7d2e64")
                .setApiKey("AIzaExampleBraveheartWebKey000000000000")
                .setProjectId("braveheart-web-example")
                .setGcmSenderId("104729")
                .build());
        UJoySDK.create(this);
    }
}
