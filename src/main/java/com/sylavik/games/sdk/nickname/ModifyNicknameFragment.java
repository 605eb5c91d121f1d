/*
 * Lets the signed-in user change their nickname. The finish button sends the trimmed input through
 * SdkApi.fetchUserInfo, and the outcome goes to the host set with setListener. On success the
 * current account's bind info is refreshed and the host returns home; on failure the host hides
 * loading and a toast shows the mapped error.
 */
package com.sylavik.games.sdk.nickname;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.contract.LoginHost;
import com.sylavik.games.sdk.model.ResultBean;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.LoginViewAction;
import com.sylavik.games.sdk.util.CrashReporter;

public class ModifyNicknameFragment extends Fragment  {

    /**
     * Found in onViewCreated; submitNickname reads it, so it must not run before the view exists.
     */
    public EditText nicknameInput;
    /**
     * Host for navigation actions; setListener must be called before a request completes, because
     * both callbacks use it.
     */
    public LoginHost listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        return inflater.inflate(R.layout.ujoy_fragment_modify_nickname, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.ujoy_small_title)).setText(R.string.ujoy_string_modify_nickname);
        view.findViewById(R.id.ujoy_finish).setOnClickListener(v-> {
            // Fast repeat clicks on the same view id are dropped, so one tap sends one request.
            if(ClickGuard.isFastClick(v.getId())) {
                return;
            }
            submitNickname();
        });
        nicknameInput = view.findViewById(R.id.ujoy_new_nickname);

    }


    public void setListener(LoginHost listener) {
        this.listener = listener;

    }

    public final void submitNickname() {

        String newNickname = nicknameInput.getText().toString().trim();
        // Input that is only whitespace trims to empty and is rejected before any request is sent.
        if (TextUtils.isEmpty(newNickname)) {
            CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_empty_nickname_err);
            return;
        }
        SdkApi.fetchUserInfo(true, newNickname, "", new ApiCallback<ResultBean>() {
            @Override
            public void onSuccess(ResultBean result) {
                // Empty bind info from the server leaves the stored value unchanged.
                if (!TextUtils.isEmpty(result.bindInfo)) {
                    LoginManager.getInstance().getCurrentAccount().setBindInfo(result.bindInfo);
                }
                nicknameInput.setText("");
                CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_modify_success);

                // Success sends only BACK_HOME; no separate HIDE_LOADING action is sent on this
                // path.
                listener.onAction(LoginViewAction.BACK_HOME);
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                // The toast joins the failure string with the mapped error message, which is
                // placed in parentheses.
                CrashReporter.showToast(LoginState.getContext(), LoginState.getContext().getString(R.string.ujoy_string_modify_fail) + "(" +  ErrorMessages.getErrorMessage(code) + ")");


            }
        });
    }


}
