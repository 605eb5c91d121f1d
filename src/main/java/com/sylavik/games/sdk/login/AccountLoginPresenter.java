/*
 * Presenter for the account login screen: each method sends one SdkApi request and reports back to
 * the view it was built with. Login and register outcomes reach onLoginResult or onLoginError
 * through notifyLoginSuccess and notifyLoginFailed. A password reset reports to
 * onModifyPasswordSuccess or shows a toast. When the store flag is set, a successful login records
 * the entered name as the login id and binds the account in LoginManager before the view is told.
 */
package com.sylavik.games.sdk.login;

import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.contract.LoginContract;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.util.PasswordEncryptor;

import java.util.HashMap;

public class AccountLoginPresenter implements LoginContract.LoginContractPresenter {
    public final LoginContract.LoginContractView view;

    public AccountLoginPresenter(LoginContract.LoginContractView view) {
        this.view = view;
    }

    @Override
    public void loginAnonymously() {
        // Device login takes no input and never binds the account.
        SdkApi.loginByDevice(new ApiCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                notifyLoginSuccess(result);
            }

            @Override
            public void onFailure(Throwable ex, int code) {
                notifyLoginFailed(code, ex.getMessage());
            }
        });
    }

    @Override
    public void loginAndStore(boolean store, String userName, String pwd) {
        // The store flag goes into the request and also decides the binding below.
        SdkApi.loginAccount(store, 0,  userName, pwd, new ApiCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if(store) {
                    // The login id is set before binding, so the stored account carries the name
                    // the user typed.
                    result.setLoginId(userName);
                    LoginManager.getInstance().bindAccount(result);
                }
                notifyLoginSuccess(result);
            }

            @Override
            public void onFailure(Throwable ex, int code) {
                notifyLoginFailed(code, ex.getMessage());
            }
        });
    }

    @Override
    public void register(String account, String pwd, boolean store) {
        SdkApi.loginOrRegister(store, account, pwd, new ApiCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if(store) {
                    // As in loginAndStore, the account name becomes the login id before the
                    // account is bound.
                    result.setLoginId(account);
                    LoginManager.getInstance().bindAccount(result);
                }
                notifyLoginSuccess(result);
            }

            @Override
            public void onFailure(Throwable ex, int code) {
                notifyLoginFailed(code, ex.getMessage());
            }
        });
    }





    @Override
    public void resetPassword(String email, String password, String captcha) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // Only the password is encrypted before sending; email and captcha go as entered. The game
        // id comes from LoginState, which must already hold a config.
        params.put("password", PasswordEncryptor.encrypt(password));
        params.put("captcha", captcha);
        params.put("gameId", LoginState.getConfig().gameId);
        SdkApi.postRequest(ServerUrls.getForgetPasswordUrl(), params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view.onModifyPasswordSuccess();
            }

            @Override
            public void onFailure(Throwable ex, int code) {
                // The loading state is hidden here because the view has no failure callback. On
                // success, hiding it is left to onModifyPasswordSuccess.
                view.hideLoading();
                // The toast shows only the message mapped from the code, not the exception text.
                CrashReporter.showToast(LoginState.getContext(), ErrorMessages.getErrorMessage(code));
            }
        });
    }



    /**
     * Every login and register path reports through these two helpers, so all results reach the
     * same view callbacks.
     */
    public final void notifyLoginSuccess(LoginResult result) {
        view.onLoginResult(result);
    }

    public final void notifyLoginFailed(int errorCode, String errorMessage) {
        view.onLoginError(errorCode, errorMessage);
    }
}
