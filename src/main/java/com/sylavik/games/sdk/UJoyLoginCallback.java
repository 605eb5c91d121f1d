package com.sylavik.games.sdk;

import com.sylavik.games.sdk.bean.LoginResult;

public interface UJoyLoginCallback {
    void onBindSuccess();

    void onLoginFail(String error);

    void onLoginSuccess(LoginResult result);

    void onLogoutFail(String error);

    void onLogoutSuccess();
}
