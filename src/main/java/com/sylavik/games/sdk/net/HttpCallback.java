package com.sylavik.games.sdk.net;

public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable t, int errorNo);
}
