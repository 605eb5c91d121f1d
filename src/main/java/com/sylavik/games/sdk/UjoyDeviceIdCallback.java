package com.sylavik.games.sdk;

public interface UjoyDeviceIdCallback {
    void onResult(String deviceId);
}
