/*
 * The contract LoginManager drives for each sign-in provider. It picks a delegate with
 * isLoginMode, calls login with a callback, forwards the host's activity results to it, and calls
 * release when finished.
 */
package com.sylavik.games.sdk.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sylavik.games.sdk.UjoyShareCallback;

/**
 * One third-party sign-in provider (Facebook 2, Google 4, Naver 5), as LoginManager drives it.
 */
public interface ThirdPartyDelegate {
    void release();

    /**
     * True when this delegate handles the given mode, for example 4 for Google.
     */
    boolean isLoginMode(int loginMode);

    /**
     * True when the current account already holds this provider's id.
     */
    boolean isBound();

    void login(Context context, ThirdPartyLoginCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void share(Activity activity, String imagePath, UjoyShareCallback callback);
}
