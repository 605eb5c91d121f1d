package com.sylavik.games.sdk.contract;

public interface LoginCloseListener {
    void close();
}
