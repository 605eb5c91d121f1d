/*
 * Reads the old and new password from two fields, checks that neither is empty, and sends them
 * with SdkApi.changePassword while the LoginHost shows a loading indicator. It extends the
 * platform Fragment rather than BaseFragment, so it has no loginView and depends only on listener,
 * which must be set before submit is pressed. On success the host is asked to go back home. On
 * failure the fields keep their text for another try.
 */
package com.sylavik.games.sdk.nickname;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.contract.LoginHost;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.LoginViewAction;
import com.sylavik.games.sdk.util.CrashReporter;

/**
 * Changes the signed-in account's password: the old one and the new one.
 * Success returns to the user center home.
 */
public class ModifyPasswordFragment extends Fragment {

    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public LoginHost listener;

    public void setListener(LoginHost listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_modify_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPasswordInput = view.findViewById(R.id.ujoy_old_pwd);
        newPasswordInput = view.findViewById(R.id.ujoy_new_pwd);
        view.findViewById(R.id.ujoy_modify_pwd_submit).setOnClickListener(v -> {
            // Taps that ClickGuard reports as fast are dropped before any field is read or request
            // built.
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            submitPassword();
        });
    }

    public final void submitPassword() {
        // Passwords are taken as typed, without trimming, so a field holding only spaces counts as
        // filled and is sent.
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        // Empty fields only show a hint and send no request.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_pwd_empty_hint);
            return;
        }
        listener.onAction(LoginViewAction.SHOW_LOADING);
        SdkApi.changePassword(oldPassword, newPassword, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_modify_pwd_success);
                // BACK_HOME comes after HIDE_LOADING and the toast, so the indicator is cleared
                // before the host leaves this screen.
                listener.onAction(LoginViewAction.BACK_HOME);
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                CrashReporter.showToast(LoginState.getContext(), ErrorMessages.getErrorMessage(code));
            }
        });
    }
}
