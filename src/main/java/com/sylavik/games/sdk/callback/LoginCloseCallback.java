package com.sylavik.games.sdk.callback;

public interface LoginCloseCallback {
    void onClose();
}
