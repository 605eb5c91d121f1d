package com.sylavik.games.sdk;

public interface UjoyShareCallback {
    void shareFail(String error);

    void shareSuccess();
}
