package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.bean.LoginResult;

/**
 * Third-party login progress, as LoginManager.login reports it.
 */
public interface LoginListener {
    void onLoginStart();

    void onLoginSuccess(LoginResult result);

    void onLoginError(int errorCode, String message);
}
