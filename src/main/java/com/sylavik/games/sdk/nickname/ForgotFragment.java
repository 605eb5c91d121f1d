package com.sylavik.games.sdk.nickname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.CrashReporter;

import java.util.HashMap;

/**
 * Password reset: "Send code" mails a verification code to the e-mail, then the code and a new
 * password are submitted through LoginView.onResetPasswordSubmit.
 */
public class ForgotFragment extends BaseFragment {

    public EditText emailInput;
    public EditText codeInput;
    public EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_forgot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailInput = view.findViewById(R.id.ujoy_forgot_email);
        codeInput = view.findViewById(R.id.ujoy_forgot_code);
        passwordInput = view.findViewById(R.id.ujoy_forgot_new_pwd);
        view.findViewById(R.id.ujoy_forgot_send_code).setOnClickListener(v -> {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            sendCode();
        });
        view.findViewById(R.id.ujoy_forgot_submit).setOnClickListener(v -> {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            submitReset();
        });
        view.findViewById(R.id.ujoy_back).setOnClickListener(v -> loginView.dealBack());
    }

    public final void sendCode() {
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            CrashReporter.showToast(getActivity().getApplicationContext(), R.string.ujoy_string_email_empty_hint);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("gameId", LoginState.getConfig().gameId);
        SdkApi.postRequest(ServerUrls.getForgetMailUrl(), params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_send_code_success);
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                CrashReporter.showToast(LoginState.getContext(), ErrorMessages.getErrorMessage(code));
            }
        });
    }

    public final void submitReset() {
        String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            CrashReporter.showToast(getActivity().getApplicationContext(), R.string.ujoy_string_reset_empty_hint);
            return;
        }
        loginView.onResetPasswordSubmit(email, password, code);
    }
}
