/*
 * Result of one provider sign-in: onSuccess with the provider's credentials, or onError with a
 * code and text.
 */
package com.sylavik.games.sdk.thirdparty;

public interface ThirdPartyLoginCallback {
    /**
     * Both the provider's account id and its access token go to the SDK server's login.
     */
    void onSuccess(String accountId, String accessToken);

    void onError(int code, String message);
}
