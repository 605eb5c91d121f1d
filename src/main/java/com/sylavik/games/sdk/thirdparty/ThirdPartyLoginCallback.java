package com.sylavik.games.sdk.thirdparty;

public interface ThirdPartyLoginCallback {
    /**
     * token is the provider's account id and message its access token; both go to the SDK
     * server's login.
     */
    void onSuccess(String token, String message);

    void onError(int code, String message);
}
