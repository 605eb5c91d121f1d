package com.sylavik.games.sdk;

public interface UjoyInitCallback {
    void onInitFail(String error);

    void onInitSuccess();
}
