package com.sylavik.games.sdk.callback;

/**
 * Receives every message the SDK sends to a bound engine, such as Unity.
 */
public interface SdkCallback {
    void send(String method, Object extra);
}
