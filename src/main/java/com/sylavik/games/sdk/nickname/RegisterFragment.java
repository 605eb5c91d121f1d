/*
 * Collects an e-mail and password and rejects an incomplete form with a toast. A complete form
 * goes to the BaseFragment loginView, which performs the registration. The back button also goes
 * to loginView.
 */
package com.sylavik.games.sdk.nickname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.util.CrashReporter;

/**
 * Registration screen: e-mail and password. Only a complete form reaches LoginView.onRegisterSubmit.
 */
public class RegisterFragment extends BaseFragment {

    public EditText emailInput;
    public EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailInput = view.findViewById(R.id.ujoy_register_email);
        passwordInput = view.findViewById(R.id.ujoy_register_pwd);
        view.findViewById(R.id.ujoy_register_submit).setOnClickListener(v -> {
            // Taps that ClickGuard reports as fast are ignored, so a double tap does not submit
            // twice.
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            submitRegister();
        });
        view.findViewById(R.id.ujoy_back).setOnClickListener(v -> loginView.dealBack());
    }

    public final void submitRegister() {
        // Only the e-mail is trimmed: an address of only spaces becomes empty and is rejected,
        // while the password keeps its spaces.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            // The hint uses the activity's application context, so the fragment must still be
            // attached when the button is pressed.
            CrashReporter.showToast(getActivity().getApplicationContext(), R.string.ujoy_string_login_email_pwd_empty_hint);
            return;
        }
        loginView.onRegisterSubmit(email, password);
    }
}
