/*
 * Dialog-style activity that runs the login or account-switch flow named by its intent action.
 * handleIntent first calls checkServiceStatus, which can show a service notice or, through
 * checkServerBusy, a countdown overlay; either one returns true and stops the flow. Otherwise
 * attemptLogin either logs in automatically with the stored account or overlays LoginView.
 * Overlays are stacked on the content with addContentView, and the loading layout found in
 * onCreate is shown around network calls. Login state, callbacks and server thresholds come from
 * the static LoginState and ServerUrls.
 */
package com.sylavik.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.analytics.AnalyticsTracker;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.contract.LoginCloseListener;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.util.PrefsUtils;
import com.sylavik.games.sdk.view.LoginView;
import com.sylavik.games.sdk.widget.ConfirmView;
import com.sylavik.games.sdk.widget.CountdownView;

public class DialogActivity extends BaseActivity implements LoginCloseListener {
    /**
     * Loading overlay from the activity layout; onCreate must find it before showLoading or
     * hideLoading runs.
     */
    public View loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingLayout = findViewById(R.id.ujoy_loading_layout);
        // Runs after super.onCreate has set the layout, so the overlays added by the flow sit
        // above it.
        handleIntent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ujoy_activity_dialog;
    }

    public final void handleIntent() {
        Intent intent = getIntent();

        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        // The two actions differ only in the isSwitch flag passed on; any other action does
        // nothing.
        switch (action) {
            case "intent_key_action_login":
                if (checkServiceStatus(false)) {
                    return;
                }
                attemptLogin(false);
                break;
            case "intent_key_action_switch":
                if (checkServiceStatus(true)) {
                    return;
                }
                attemptLogin(true);
                break;
            default:
                break;
        }
    }

    public final boolean checkServerBusy(boolean isSwitch) {
        // 服务器达到一定负载，需要倒计时访问
        if (LoginState.getRequestCode() > ServerUrls.getBusyThreshold()) {
            if (LoginState.getRequestCode() > ServerUrls.getMaxRequestCode()) {
                // 超过上限时给出友好提示，不再倒计时重试
                String hint = getApplicationContext().getString(R.string.ujoy_string_server_busy_hint);
                if (LoginState.getLoginCallback() != null) {
                    LoginState.getLoginCallback().onLoginFail(hint);
                }
                CrashReporter.showToast(getApplicationContext(), hint);
                LoginState.setViewShown(false);
                return true;
            }
            // The wait is the request code times 100 ms, less the time since the stored timestamp
            // when one is set. For example, a code of 25 gives 2500 ms, and if 700 ms have passed,
            // 1800 ms remain.
            long wait = LoginState.getRequestCode() * 100L;
            long now = System.currentTimeMillis();
            if (LoginState.getTimestamp() > 0) {
                long elapse = now - LoginState.getTimestamp();
                wait = wait - elapse;
            }

            if (wait <= 0) {
                return false;
            }
            // 如果毫秒不是1000的倍数，则向上取整到下一个整秒
            long retrySecond = (wait % 1000 > 0) ? (wait / 1000 + 1) * 1000 : wait;
            // When the countdown ends it calls attemptLogin with the same isSwitch flag, without
            // running the status checks again.
            addContentView(new CountdownView(this, retrySecond, () -> {
                attemptLogin(isSwitch);
            }), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            return true;
        }
        return false;

    }

    public final void attemptLogin(boolean isSwitch) {
        // A stored flag of 0 marks the first login attempt; it is set to 1, so first_login is
        // tracked only while the flag is still unset.
        if (PrefsUtils.getInt(getApplicationContext(), "key_login_open") == 0) {
            PrefsUtils.putInt(getApplicationContext(), "key_login_open", 1);
            AnalyticsTracker.getInstance().trackEvent("first_login", null);

        }

        LoginResult current = LoginManager.getInstance().getCurrentAccount();
        // A switch always shows the login view and ignores any stored account; auto-login needs a
        // stored account with a non-empty open id.
        if (isSwitch) {
            showLoginView();
        } else if (current != null && !TextUtils.isEmpty(current.getOpenId())) {
            AnalyticsTracker.getInstance().trackEvent("click_auto", null);
            showLoading();
            SdkApi.autoLogin(current.getMode(), new ApiCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    hideLoading();
                    // The activity closes before the result is handed on, and LoginManager
                    // receives the activity stored in LoginState, not this one.
                    close();
                    LoginManager.getInstance().handleLoginResult(result, LoginState.getActivity(), true);
                }

                @Override
                public void onFailure(Throwable ex, int code) {
                    hideLoading();
                    String message = code > 0 ? ErrorMessages.getErrorMessage(code) :  ex.getMessage();
                    CrashReporter.showToast(getApplicationContext(), message);
                    // A failed auto-login drops the stored account, so the user falls back to the
                    // manual login view.
                    LoginManager.getInstance().clearAccount();
                    showLoginView();
                }
            });
        } else {
            showLoginView();
        }

    }

    public final void showLoginView() {
        AnalyticsTracker.getInstance().trackEvent("sdk_login_start", null);

        LoginView loginView = (LoginView) View.inflate(this, R.layout.ujoy_view_login_root, null);
        // The action type is set to the login action for both the login and the switch flow.
        loginView.setActionType("intent_key_action_login");
        // Closing the login view calls close, which finishes this activity.
        loginView.setCloseListener(this);
        addContentView(loginView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-delivered intents replace the current one and rerun the handling, so another login
        // or switch can start in the same instance.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginManager.getInstance().forwardActivityResult(requestCode, resultCode,data);
    }

    public final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void close() {
        finish();
    }


    @Override
    public void onBackPressed() {

        // Back finishes the activity only when the SDK handler returns true; otherwise the press
        // has no effect here.
        if(UJoySDK.handleBackPressed(this)) {
            finish();
        }
    }

    public final boolean checkServiceStatus(boolean isSwitch) {
        // A status of 1 blocks login behind a notice that shows the server message. Cancelling the
        // notice reports that message as a login failure, and confirming it does nothing further.
        if (ServerUrls.getServiceStatus() == 1) {
            ConfirmView confirmView = new ConfirmView(this, 0, ServerUrls.getServiceMessage(), new ConfirmView.ConfirmViewListener() {
                @Override
                public void onCancel() {
                    if (LoginState.getLoginCallback() != null) {
                        LoginState.getLoginCallback().onLoginFail(ServerUrls.getServiceMessage());
                    }
                }

                @Override
                public void onConfirm() {
                }
            });
            addContentView(confirmView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            return true;

        }
        return checkServerBusy(isSwitch);
    }
}
