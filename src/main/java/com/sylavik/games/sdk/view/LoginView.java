/*
 * A RelativeLayout hosting the SDK's login and account-binding screens, acting as the view side
 * for AccountLoginPresenter. It swaps home, login, register, forgot and guest-hint fragments in
 * the ujoy_fragment_login container, each tagged so back handling can tell them apart. On attach
 * it clears any old fragment and picks the first screen from actionType, which must be set
 * beforehand. Presenter and LoginManager results come back through onLoginResult and onLoginError,
 * which hide loading and then close or report. finishLogin tears down once, reports a cancel when
 * no valid account exists, and notifies the close listener; the loading flag blocks new submits
 * and soft back presses.
 */
package com.sylavik.games.sdk.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.analytics.AnalyticsTracker;
import com.sylavik.games.sdk.api.ServerUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.LoginCloseCallback;
import com.sylavik.games.sdk.contract.LoginCloseListener;
import com.sylavik.games.sdk.contract.LoginContract;
import com.sylavik.games.sdk.login.AccountLoginPresenter;
import com.sylavik.games.sdk.callback.LoginListener;
import com.sylavik.games.sdk.nickname.BaseFragment;
import com.sylavik.games.sdk.nickname.ForgotFragment;
import com.sylavik.games.sdk.nickname.FragmentFactory;
import com.sylavik.games.sdk.nickname.GuestHintFragment;
import com.sylavik.games.sdk.nickname.HomeFragment;
import com.sylavik.games.sdk.nickname.RegisterFragment;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.PrefsUtils;

public class LoginView extends RelativeLayout implements LoginContract.LoginContractView {

    public static final String TAG_LOGIN = "login";
    public static final String TAG_GUEST_HINT = "guest_hint";
    public static final String TAG_HOME = "home";
    public static final String TAG_REGIST = "regist";
    public static final String TAG_FORGOT = "forgot";

    public FragmentManager fragmentManager;
    public LoginContract.LoginContractPresenter presenter;
    /**
     * Makes finishLogin run once; nothing in this class resets it, so a closed instance does not
     * close again.
     */
    public boolean finished = false;
    public LoginCloseListener closeListener;
    public LoginCloseCallback closeCallback;
    public View loadingView;
    public String actionType;
    /**
     * True between showLoading and hideLoading; submit handlers, showGuestHintIfNeeded and
     * dealBack return early while it is set.
     */
    public boolean loading;
    /**
     * Set by the bind action and cleared by onUjoyLoginClick. It selects the login fragment mode,
     * the bind-fail toast format and whether a result goes to LoginManager or to closeCallback.
     */
    public boolean bindMode;

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The fragment manager is set only for an Activity context, and other methods use it
        // without a null check, so this view needs an Activity context.
        if (context instanceof Activity) {
            fragmentManager = ((Activity) context).getFragmentManager();
        }
    }

    public LoginView(Context context) {
        this(context, null, 0);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCloseCallback(LoginCloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 初始化的时候先移除已显示的Fragment
        removeCurrentFragment();
        // The loading view is found only on attach, so showLoading and hideLoading rely on the
        // view being attached first.
        loadingView = findViewById(R.id.ujoy_loading_layout);
        initFromAction();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void finishLogin() {
        if (finished) return;
        CrashReporter.hideSoftInput(this);
        LoginState.setViewShown(false);
        ClickGuard.reset();
        finished = true;
        removeCurrentFragment();
        // The account is checked after cleanup. A null or invalid account sends onLoginFail with
        // the user-cancel string, so closing without logging in is reported as a cancel.
        final LoginResult result = LoginManager.getInstance().getCurrentAccount();
        if (result == null || !result.isValid()) {
            if (LoginState.getLoginCallback() != null) {
                LoginState.getLoginCallback().onLoginFail(getContext().getString(R.string.ujoy_string_user_cancel));
            }
        }
        // Dropping the presenter means initFromAction builds a new one if the view is attached
        // again.
        presenter = null;
        if (closeListener != null) {
            closeListener.close();
        }
    }

    public final void removeCurrentFragment() {
        Fragment current = fragmentManager.findFragmentById(R.id.ujoy_fragment_login);
        if (current != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(current);
            // commitAllowingStateLoss lets removal happen even after the activity saved its state.
            // Executing pending transactions at once means a following lookup or replace already
            // sees the empty container.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    public final void initFromAction() {
        if (presenter == null) {
            presenter = new AccountLoginPresenter(this);
        }
        // Only the bind and login actions are handled; any other value leaves the container empty.
        switch (actionType) {
            case "intent_key_action_bind":
                bindMode = true;
                showLoginFragment(1);
                break;
            case "intent_key_action_login":
                showHomeFragment();
                break;
        }
    }

    public final void showHomeFragment() {
        HomeFragment fragHome = new HomeFragment();
        fragHome.setLoginView(this);
        switchFragment(fragHome, TAG_HOME);
    }

    // mode 为 1 时用于绑定账号，为 0 时用于普通登录
    public final void showLoginFragment(int mode) {
        // The mode passes straight to FragmentFactory: 1 for binding and 0 for normal login.
        BaseFragment fragLogin = FragmentFactory.create(mode);
        fragLogin.setLoginView(this);
        switchFragment(fragLogin, TAG_LOGIN);
    }

    public final void showRegisterFragment() {
        BaseFragment fragRegist = new RegisterFragment();
        fragRegist.setLoginView(this);
        switchFragment(fragRegist, TAG_REGIST);
    }

    public final void showForgotFragment() {
        BaseFragment fragForgot = new ForgotFragment();
        fragForgot.setLoginView(this);
        switchFragment(fragForgot, TAG_FORGOT);
    }

    public final void showGuestHint() {
        GuestHintFragment fragGuestHint = new GuestHintFragment();
        fragGuestHint.setLoginView(this);
        switchFragment(fragGuestHint, TAG_GUEST_HINT);
        // Stores the show time that showGuestHintIfNeeded reads to decide when the hint may appear
        // again.
        PrefsUtils.putLong(getContext().getApplicationContext(), "key_last_showtime", System.currentTimeMillis());
    }

    public final void switchFragment(Fragment targetFrag, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Nothing happens when the target is already added or a fragment with the same tag is
        // found. For example, showHomeFragment while home is on screen changes nothing.
        if (!targetFrag.isAdded() && fragmentManager.findFragmentByTag(tag) == null) {
            transaction.replace(R.id.ujoy_fragment_login, targetFrag, tag);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void startLogin(int type) {
        // LoginManager drives the login. Its start, error and success callbacks map onto this
        // view's showLoading, onLoginError and onLoginResult.
        LoginManager.getInstance().login(getContext(), type, false, new LoginListener() {
            @Override
            public void onLoginStart() {
                LoginView.this.showLoading();
            }

            @Override
            public void onLoginError(int errorCode, String message) {
                LoginView.this.onLoginError(errorCode, message);
            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                LoginView.this.onLoginResult(result);
            }
        });
    }

    @Override
    public void showLoading() {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading = false;
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoginResult(LoginResult result) {
        hideLoading();
        // For mode 0 the saved account name becomes the email when "remember" is on, and an empty
        // string otherwise, which clears any earlier saved name.
        if (result.getMode() == 0) {
            boolean isRememberAccount = PrefsUtils.getBoolean(getContext().getApplicationContext(), "key_is_remember");
            PrefsUtils.putString(getContext().getApplicationContext(), "key_account_name", isRememberAccount ? result.getEmail() : "");
        }
        // Outside bind mode the result goes to LoginManager with the login activity; in bind mode
        // only closeCallback is told. Both paths then close the view.
        if (!bindMode) {
            LoginManager.getInstance().handleLoginResult(result, LoginState.getActivity(), false);
        } else {
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        }
        finishLogin();
    }

    @Override
    public void onLoginError(int errorCode, String msg) {
        hideLoading();
        // An error while the guest hint is showing sends the user back to the home screen.
        if (fragmentManager.findFragmentById(R.id.ujoy_fragment_login) != null && fragmentManager.findFragmentById(R.id.ujoy_fragment_login).getTag().equals(TAG_GUEST_HINT)) {
            showHomeFragment();
        }
        // These two codes also clear the stored account.
        if (errorCode == ErrorMessages.ERR_20004 || errorCode == ErrorMessages.ERR_20005) {
            LoginManager.getInstance().clearAccount();
        }
        // A positive code is translated through ErrorMessages; zero or a negative code shows the
        // given text, so onLoginError(0, "timeout") shows "timeout".
        if (errorCode > 0) {
            String errMsg = ErrorMessages.getErrorMessage(errorCode);
            showErrorMessage(errMsg);
        } else {
            showErrorMessage(msg);
        }
    }

    public final void showErrorMessage(String msg) {
        // Toasts appear only when a login callback is registered. In bind mode the message is
        // inserted into the bind-fail format string.
        if (LoginState.getLoginCallback() != null) {
            if (bindMode) {
                String bindMsg = String.format(getContext().getString(R.string.ujoy_string_bind_fail), msg);
                CrashReporter.showToast(getContext().getApplicationContext(), bindMsg);
            } else {
                CrashReporter.showToast(getContext().getApplicationContext(), msg);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN outside the focused EditText, the keyboard is hidden and focus cleared.
        // The event is still dispatched normally in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = ((Activity) getContext()).getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                    onWindowFocusChanged(true);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean isOutside = false;
        if (v instanceof EditText) {
            // Bounds come from the EditText's window location plus its size, with edges inclusive:
            // at (100, 200) with size 300x80, inside spans x 100–400 and y 200–280. A non-EditText
            // focus is never treated as outside.
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            isOutside = ev.getX() < left || ev.getX() > right
                    || ev.getY() < top || ev.getY() > bottom;
        }
        return isOutside;
    }

    @Override
    public void onBackPressed(boolean fromActivity) {
        SdkLogger.log("onBackPressed in");
        // A back press from the activity always closes the login. Otherwise the fragment map runs
        // with the guest hint allowed to return home.
        if (fromActivity) {
            finishLogin();
        } else {
            handleFragmentBack(true);
        }
    }

    public void dealBack() {
        SdkLogger.log("dealBack in");
        // Ignored while a request is loading; passing false keeps the guest hint on screen.
        if (loading) return;
        handleFragmentBack(false);
    }

    /**
     * Back map: guest hint goes home only when leaveGuestHint is true; home closes; login closes in
     * bind mode and otherwise goes home; register and forgot return to login in the current mode.
     * Other tags do nothing.
     */
    public final void handleFragmentBack(boolean leaveGuestHint) {
        if (fragmentManager.findFragmentById(R.id.ujoy_fragment_login) != null) {
            switch (fragmentManager.findFragmentById(R.id.ujoy_fragment_login).getTag()) {
                case TAG_GUEST_HINT:
                    if (leaveGuestHint) {
                        showHomeFragment();
                    }
                    break;
                case TAG_HOME:
                    finishLogin();
                    break;
                case TAG_LOGIN:
                    if (bindMode) {
                        finishLogin();
                    } else {
                        showHomeFragment();
                    }
                    break;
                case TAG_REGIST:
                case TAG_FORGOT:
                    showLoginFragment(bindMode ? 1 : 0);
                    break;
            }
        }
    }

    @Override
    public void onProtocolClick() {
        UjoyProtocolActivity.start((Activity) getContext(), ServerUrls.getUserAgreementUrl());
    }

    @Override
    public void onForgotPasswordClick() {
        showForgotFragment();
    }

    @Override
    public void onUjoyLoginClick() {
        AnalyticsTracker.getInstance().trackEvent("click_ujoygames", null);
        // Bind mode is cleared before showing the login fragment, so the flow continues as a
        // normal login.
        bindMode = false;
        showLoginFragment(0);
    }

    @Override
    public void onModifyPasswordSuccess() {
        hideLoading();
        // After a password reset the normal login screen (mode 0) is shown even in bind mode.
        showLoginFragment(0);
        CrashReporter.showToast(getContext().getApplicationContext(), R.string.ujoy_string_modify_pwd_success);
    }

    @Override
    public void onRegisterClick() {
        showRegisterFragment();
    }

    @Override
    public void onRegisterSubmit(String email, String password) {
        // Stops a second registration request while one is pending.
        if (loading) return;
        AnalyticsTracker.getInstance().trackEvent("click_ujoygames_reg", null);
        showLoading();
        presenter.register(email, password, bindMode);
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setCloseListener(LoginCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onEmailLoginSubmit(String email, String password) {
        if (!loading) {
            // Empty email or password only shows a hint toast; no request is sent.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                CrashReporter.showToast(getContext().getApplicationContext(), R.string.ujoy_string_login_email_pwd_empty_hint);
            } else {
                showLoading();
                presenter.loginAndStore(bindMode, email, password);
            }
        }
    }

    @Override
    public void showGuestHintIfNeeded() {
        if (loading) {
            return;
        }
        // When the stored first-guest flag is 0, it is set to 1 and the hint shown. After that the
        // hint repeats only when CrashReporter says enough time has passed since the last show;
        // otherwise guest login starts directly.
        if (PrefsUtils.getInt(getContext().getApplicationContext(), "key_first_guest_login") == 0) {
            PrefsUtils.putInt(getContext().getApplicationContext(), "key_first_guest_login", 1);
            showGuestHint();
        } else if (CrashReporter.isIntervalElapsed(PrefsUtils.getLong(getContext().getApplicationContext(), "key_last_showtime"), System.currentTimeMillis())) {
            showGuestHint();
        } else {
            showLoading();
            presenter.loginAnonymously();
        }
    }

    @Override
    public void onResetPasswordSubmit(String email, String password, String verificationCode) {
        // Repeat submits are ignored while a reset request is pending.
        if (loading) return;
        showLoading();
        presenter.resetPassword(email, password, verificationCode);
    }
}
