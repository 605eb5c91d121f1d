/**
 * Stand-in for the Facebook, Google and Naver sign-in SDKs (not served by the registry): signs in
 * a fixed stand-in user per provider and device, and shares an image when the file exists.
 */
package com.sylavik.games.sdk.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;

import java.io.File;

public class StandInSignInDelegate implements ThirdPartyDelegate {
    public final int loginMode;

    public StandInSignInDelegate(int loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * "facebook", "google" or "naver".
     */
    public String getProvider() {
        switch (loginMode) {
            case 2:
                return "facebook";
            case 4:
                return "google";
            default:
                return "naver";
        }
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isLoginMode(int loginMode) {
        return this.loginMode == loginMode;
    }

    @Override
    public boolean isBound() {
        LoginResult account = LoginManager.getInstance().getCurrentAccount();
        if (account == null) return false;
        String id;
        switch (loginMode) {
            case 2:
                id = account.getFacebookId();
                break;
            case 4:
                id = account.getGoogleId();
                break;
            default:
                id = account.getNaverId();
                break;
        }
        return !TextUtils.isEmpty(id);
    }

    /**
     * Signs in at once: the account id is "<provider>-" + device id, the access token a fixed
     * non-empty text.
     */
    @Override
    public void login(Context context, ThirdPartyLoginCallback callback) {
        // No provider screen opens, and the login never fails or cancels, unlike the real sign-in
        // SDKs. For example, mode 4 on device d1 gets "google-d1".
        String accountId = getProvider() + "-" + LoginState.getConfig().deviceId;
        callback.onSuccess(accountId, "stand-in-" + getProvider() + "-token");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void share(Activity activity, String imagePath, UjoyShareCallback callback) {
        if (callback == null) return;
        if (imagePath != null && new File(imagePath).exists()) {
            callback.shareSuccess();
        } else {
            callback.shareFail("image not found: " + imagePath);
        }
    }
}
