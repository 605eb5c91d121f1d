package com.sylavik.games.sdk;

/**
 * Pay result: 1 failed, 10 paid and confirmed by the server, 20 paid or pending, 21 order created.
 */
public interface UJoyPayCallback {
    void payFinish(int status, String msg, String orderId);
}
