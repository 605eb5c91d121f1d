package com.sylavik.games.sdk.nickname;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.contract.LoginHost;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.LoginViewAction;
import com.sylavik.games.sdk.util.CrashReporter;

/**
 * Warns about account deletion and, on confirm, schedules it (status "2"). Success logs the user
 * out and closes the user center.
 */
public class DestroyAccountFragment extends Fragment {

    public LoginHost listener;

    public void setListener(LoginHost listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_destroy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ujoy_destroy_confirm).setOnClickListener(v -> {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            destroyAccount();
        });
    }

    public final void destroyAccount() {
        listener.onAction(LoginViewAction.SHOW_LOADING);
        SdkApi.updateAccountStatus("2", new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_destroy_success);
                LoginManager.getInstance().logout();
                listener.onAction(LoginViewAction.VIEW_CLOSE);
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                CrashReporter.showToast(LoginState.getContext(), ErrorMessages.getErrorMessage(code));
            }
        });
    }
}
