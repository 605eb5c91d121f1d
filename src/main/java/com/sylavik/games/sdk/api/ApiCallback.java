package com.sylavik.games.sdk.api;

public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error, int code);
}
