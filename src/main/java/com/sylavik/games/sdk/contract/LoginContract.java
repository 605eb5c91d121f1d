package com.sylavik.games.sdk.contract;

import com.sylavik.games.sdk.bean.LoginResult;

public interface LoginContract {

    interface LoginContractView {
        void startLogin(int type);

        void showLoading();

        void hideLoading();

        void onLoginResult(LoginResult result);

        void onLoginError(int errorCode, String msg);

        void onBackPressed(boolean fromActivity);

        void onProtocolClick();

        void onForgotPasswordClick();

        void onUjoyLoginClick();

        void onModifyPasswordSuccess();

        void onRegisterClick();

        void onRegisterSubmit(String email, String password);

        void onEmailLoginSubmit(String email, String password);

        void showGuestHintIfNeeded();

        void onResetPasswordSubmit(String email, String password, String verificationCode);
    }

    interface LoginContractPresenter {
        void loginAnonymously();

        void loginAndStore(boolean store, String userName, String pwd);

        void register(String account, String pwd, boolean store);

        void resetPassword(String email, String password, String captcha);
    }
}
