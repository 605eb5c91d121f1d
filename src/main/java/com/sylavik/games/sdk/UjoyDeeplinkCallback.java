package com.sylavik.games.sdk;

/**
 * Kept by UJoySDK.subscribeForDeepLink for the game.
 */
public interface UjoyDeeplinkCallback {
}
