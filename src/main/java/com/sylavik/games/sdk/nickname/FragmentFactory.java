package com.sylavik.games.sdk.nickname;

/**
 * Creates the UJoy account screen: mode 0 signs in with e-mail and password, mode 1 binds a UJoy
 * account to the current one.
 */
public class FragmentFactory {

    public static BaseFragment create(int mode) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        fragment.setMode(mode);
        return fragment;
    }
}
