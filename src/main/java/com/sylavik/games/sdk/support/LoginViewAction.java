package com.sylavik.games.sdk.support;

/**
 * What a user center fragment asks its LoginHost to do.
 */
public enum LoginViewAction {
    HIDE_LOADING,
    SHOW_LOADING,
    MODIFY_PASSWORD,
    MODIFY_NICKNAME,
    ACCOUNT_DESTROY,
    BACK_HOME,
    SHOW_BINDVIEW,
    FACEBOOK_BIND,
    GOOGLEPLAY_BIND,
    NAVER_BIND,
    UJOY_BIND,
    VIEW_CLOSE
}
