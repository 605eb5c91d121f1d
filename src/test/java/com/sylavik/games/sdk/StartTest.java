/*
 * Checks that the example game's start initialises the SDK against the stub server and opens the
 * login screen. Also checks that initSdk refuses an activity that was never created.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylavik.braveheart.web.MainActivity;
import com.sylavik.games.sdk.activity.DialogActivity;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.config.ServerConfig;
import com.sylavik.games.sdk.support.LoginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The example game's start and the SDK's init. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestSupport {
    @Test
    public void exampleStartsInitsAndOpensLogin() throws Exception {
        startGame();
        // Init has taken the API host from the server config, replacing the built-in base that is
        // checked below.
        assertEquals("https://api.sdk-backend.example/v2", ServerUrls.getApiBaseUrl());
        assertTrue(LoginState.getConfig().deviceId.length() > 0);
        DialogActivity dialog = next(game);
        assertEquals("intent_key_action_login", dialog.getIntent().getAction());
        // A config without an API host keeps the built-in base.
        ServerUrls.applyConfig(new ServerConfig());
        assertEquals("https://api.vendor.example/v2", ServerUrls.getApiBaseUrl());
    }

    @Test
    public void initFailsWithoutCreate() {
        // Cleared by hand because resetState does not touch this flag.
        UJoySDK.initialized = false;
        String[] error = new String[1];
        // get() without setup() leaves the activity uncreated, which initSdk must report through
        // onInitFail as ujoy_string_err_10002.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        UJoySDK.initSdk(activity, "10001", new UjoyInitCallback() {
            public void onInitFail(String e) { error[0] = e; }
            public void onInitSuccess() { }
        });
        assertEquals(activity.getString(R.string.ujoy_string_err_10002), error[0]);
    }
}
