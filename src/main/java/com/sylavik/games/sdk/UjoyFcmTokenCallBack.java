package com.sylavik.games.sdk;

public interface UjoyFcmTokenCallBack {
    void onSuccess(String token);
}
