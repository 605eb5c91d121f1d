package com.sylavik.braveheart.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.bean.LoginResult;

/**
 * The example game's launcher: initialises the SDK, opens the login once init succeeds and prints
 * what the SDK reports back.
 */
public class MainActivity extends Activity {
    public static final String APP_ID = "10001";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UJoySDK.setLoginCallback(new UJoyLoginCallback() {
            @Override
            public void onBindSuccess() {
                System.out.println("[game] bind success");
            }

            @Override
            public void onLoginFail(String error) {
                System.out.println("[game] login fail: " + error);
            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                System.out.println("[game] login success: " + result);
            }

            @Override
            public void onLogoutFail(String error) {
                System.out.println("[game] logout fail: " + error);
            }

            @Override
            public void onLogoutSuccess() {
                System.out.println("[game] logout success");
            }
        });
        UJoySDK.setPayCallback((status, msg, orderId) ->
                System.out.println("[game] pay " + status + " " + msg + " " + orderId));
        UJoySDK.initSdk(this, APP_ID, new UjoyInitCallback() {
            @Override
            public void onInitFail(String error) {
                System.out.println("[game] init fail: " + error);
            }

            @Override
            public void onInitSuccess() {
                System.out.println("[game] init success");
                UJoySDK.accountLogin(MainActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (UJoySDK.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UJoySDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        UJoySDK.onDestroy(this);
        super.onDestroy();
    }
}
