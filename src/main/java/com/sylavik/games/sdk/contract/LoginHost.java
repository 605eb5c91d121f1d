package com.sylavik.games.sdk.contract;

import com.sylavik.games.sdk.support.LoginViewAction;

/**
 * The screen that hosts the user center fragments and carries out their actions.
 */
public interface LoginHost {
    void onAction(LoginViewAction action);
}
