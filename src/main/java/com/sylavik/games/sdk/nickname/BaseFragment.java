package com.sylavik.games.sdk.nickname;

import android.app.Fragment;

import com.sylavik.games.sdk.view.LoginView;

/**
 * Base of the login screens shown inside LoginView. Each screen reports its buttons to the
 * LoginView given to setLoginView, which must be set before the screen is shown.
 */
public class BaseFragment extends Fragment {

    public LoginView loginView;

    public void setLoginView(LoginView loginView) {
        this.loginView = loginView;
    }
}
