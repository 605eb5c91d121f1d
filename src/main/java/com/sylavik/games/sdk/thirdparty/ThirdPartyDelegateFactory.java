/*
 * Maps a login mode to a sign-in delegate; isSupported gates create, so every supported mode gets
 * a delegate built with its mode number.
 */
package com.sylavik.games.sdk.thirdparty;

/**
 * Creates the sign-in delegate for a login mode.
 */
public class ThirdPartyDelegateFactory {

    /**
     * Facebook (2), Google (4) and Naver (5).
     */
    public static boolean isSupported(int loginMode) {
        return loginMode == 2 || loginMode == 4 || loginMode == 5;
    }

    /**
     * Null for an unsupported mode.
     */
    public static ThirdPartyDelegate create(int loginMode) {
        if (!isSupported(loginMode)) {
            return null;
        }
        // One delegate class serves all three modes, told apart by the mode passed in.
        return new StandInSignInDelegate(loginMode);
    }
}
