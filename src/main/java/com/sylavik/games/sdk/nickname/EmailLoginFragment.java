package com.sylavik.games.sdk.nickname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.util.PrefsUtils;

/**
 * UJoy account screen: e-mail, password and a "remember account" box. Mode 0 signs in, mode 1
 * binds the account to the current one; both submit through LoginView.onEmailLoginSubmit, which
 * checks for empty fields.
 */
public class EmailLoginFragment extends BaseFragment {

    public int mode;
    public EditText emailInput;
    public EditText passwordInput;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_email_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.ujoy_small_title)).setText(mode == 1 ? R.string.ujoy_string_bind_ujoy_title : R.string.ujoy_string_ujoy_login_title);
        ((TextView) view.findViewById(R.id.ujoy_login_submit)).setText(mode == 1 ? R.string.ujoy_string_bind : R.string.ujoy_string_login);
        emailInput = view.findViewById(R.id.ujoy_login_email);
        passwordInput = view.findViewById(R.id.ujoy_login_pwd);
        // The e-mail saved after the last remembered login ("" when not remembered) is prefilled.
        emailInput.setText(PrefsUtils.getString(view.getContext().getApplicationContext(), "key_account_name"));

        // LoginView reads this flag after a successful login to decide whether to keep the e-mail.
        CheckBox rememberBox = view.findViewById(R.id.ujoy_login_remember);
        rememberBox.setChecked(PrefsUtils.getBoolean(view.getContext().getApplicationContext(), "key_is_remember"));
        rememberBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                PrefsUtils.putBoolean(buttonView.getContext().getApplicationContext(), "key_is_remember", isChecked));

        view.findViewById(R.id.ujoy_login_submit).setOnClickListener(v -> {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            loginView.onEmailLoginSubmit(emailInput.getText().toString().trim(), passwordInput.getText().toString());
        });
        view.findViewById(R.id.ujoy_login_forgot).setOnClickListener(v -> loginView.onForgotPasswordClick());
        view.findViewById(R.id.ujoy_login_register).setOnClickListener(v -> loginView.onRegisterClick());
        view.findViewById(R.id.ujoy_back).setOnClickListener(v -> loginView.dealBack());
    }
}
