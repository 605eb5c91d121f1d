/*
 * Runs the SDK login flow as a lazily created singleton. It holds the signed-in account in memory
 * and mirrors it as JSON in preferences under "account_user". Third-party logins, binds and
 * sharing first pass prepareThirdSdk, which keeps one delegate for the current mode; the
 * delegate's success then feeds SdkApi.loginAccount. handleLoginResult saves the account and logs
 * analytics events. It then either calls finishLogin or, for status 2, shows a restore prompt that
 * leads to restoreAccount. The context and callbacks come from the static LoginState, which must
 * be filled in first.
 */
package com.sylavik.games.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.analytics.AnalyticsTracker;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.LoginListener;
import com.sylavik.games.sdk.thirdparty.ThirdPartyDelegate;
import com.sylavik.games.sdk.thirdparty.ThirdPartyDelegateFactory;
import com.sylavik.games.sdk.thirdparty.ThirdPartyLoginCallback;
import com.sylavik.games.sdk.util.BackgroundExecutor;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.util.DeviceInfo;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.PrefsUtils;
import com.sylavik.games.sdk.widget.ConfirmView;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    /**
     * Shared instance, created by the first getInstance call.
     */
    public static LoginManager instance;

    /**
     * In-memory account; null means nobody is logged in or the cache has not been loaded yet.
     * saveAccount and clearAccount keep it and the stored JSON in step.
     */
    public LoginResult currentAccount;
    /**
     * Delegate for the last prepared login mode. It is kept between calls and replaced only when
     * another mode is prepared or releaseDelegate runs.
     */
    public ThirdPartyDelegate thirdPartyDelegate;

    public static LoginManager getInstance() {
        // Locking on the class makes threads racing on first use all get the same object.
        synchronized (LoginManager.class) {
            if (null == instance) {
                instance = new LoginManager();
            }
            return instance;
        }
    }


    /**
     * Clears the account only if one is held, but reports onLogoutSuccess to the registered login
     * callback either way.
     */
    public void logout() {
        if (currentAccount != null) {
            clearAccount();
        }

        if (LoginState.getLoginCallback() != null) {
            LoginState.getLoginCallback().onLogoutSuccess();
        }
    }

    public void releaseDelegate() {
        if (thirdPartyDelegate != null) {
            thirdPartyDelegate.release();
            // Nulling after release makes the next prepareThirdSdk build a new delegate instead of
            // reusing the released one.
            thirdPartyDelegate = null;
        }
    }

    /**
     * Fills currentAccount from the stored JSON. An account already in memory is kept, and an
     * empty or missing entry (as clearAccount writes it) leaves the field null.
     */
    public void loadCachedAccount(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null, can't get any data from cache.");
        }

        if (currentAccount == null) {
            String json = PrefsUtils.getString(context, "account_user");
            if (!TextUtils.isEmpty(json)) {
                LoginResult user = new LoginResult();
                user.fromJson(json);
                currentAccount = user;
            }
        }
    }

    /**
     * Get current login account.
     *
     * @return Return current account, or null if nothing.
     */
    public LoginResult getCurrentAccount() {
        return currentAccount;
    }

    /**
     * A null account clears the field but leaves the stored JSON as it was, so a later
     * loadCachedAccount reads the old entry back.
     */
    public final void saveAccount(LoginResult account) {
        currentAccount = account;
        if (currentAccount != null) {
            PrefsUtils.putString(LoginState.getContext(), "account_user", currentAccount.toJson());
        }
    }

    /**
     * Last step of a successful login: clears the view-shown flag, which notifies the view-shown
     * callback if the flag changes. It then shows the success toast, reports onLoginSuccess and
     * starts the payment channel with the given context.
     */
    public final void finishLogin(LoginResult result, Context context) {
        LoginState.setViewShown(false);

        CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_login_success);

        if (LoginState.getLoginCallback() != null) {
            LoginState.getLoginCallback().onLoginSuccess(result);
        }

        PayManager.getInstance().startPaymentChannel(context);
    }

    public void clearAccount() {
        currentAccount = null;
        // Writes an empty string rather than removing the key; loadCachedAccount treats that as no
        // account.
        PrefsUtils.putString(LoginState.getContext(), "account_user", "");
    }

    public void bindAccount(LoginResult account) {
        // Persisting before onBindSuccess lets the callback read the bound account through
        // getCurrentAccount.
        saveAccount(account);
        CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_bindsuccess);
        if (LoginState.getLoginCallback() != null) {
            LoginState.getLoginCallback().onBindSuccess();
        }
    }

    /**
     * Check login mode and prepare the third sdk delegate for login or bind action
     *
     * @param loginMode login mode
     * @return true if there is something error
     */
    public final boolean prepareThirdSdk(int loginMode) {
        // The result is inverted: true tells the caller to stop. The network is checked first, so
        // when offline only the network toast appears and any existing delegate stays in place.
        if(!DeviceInfo.isNetworkAvailable(LoginState.getContext())) {
            CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_http_exception);
            return true;
        }

        if (!ThirdPartyDelegateFactory.isSupported(loginMode)) {
            releaseDelegate();
            SdkLogger.log("doThirdSdkLogin, the third login sdk is not exist. ");
            CrashReporter.showToast(LoginState.getContext(), getProviderName(loginMode) + " is not supported");
            return true;
        }

        // A delegate built for another mode is dropped so the factory creates one for this mode; a
        // matching one is reused.
        if (thirdPartyDelegate != null && !thirdPartyDelegate.isLoginMode(loginMode)) {
            releaseDelegate();
        }

        if (null == thirdPartyDelegate) {
            thirdPartyDelegate = ThirdPartyDelegateFactory.create(loginMode);
        }

        if (null == thirdPartyDelegate) {
            SdkLogger.log("doThirdSdkLogin, fail to create third sdk delegate object.");
            CrashReporter.showToast(LoginState.getContext(), getProviderName(loginMode) + " is not supported");
            return true;
        }

        return false;
    }


    /**
     * Label used in toasts and the join_complete event. Modes not listed, such as 3, give an empty
     * string.
     */
    public final String getProviderName(int loginMode) {
        String providerName = "";
        switch (loginMode) {
            case 0:
                providerName = "UjoyGames";
                break;
            case 1:
                providerName = "Guest";
                break;
            case 2:
                providerName = "Facebook";
                break;
            case 4:
                providerName = "Google";
                break;
            case 5:
                providerName = "Naver";
                break;
        }

        return providerName;
    }

    public void handleLoginResult(LoginResult result, Context context, boolean isAutoLogin) {
        // Resets the pending request code to -1, the default it has in LoginState.
        LoginState.setRequestCode(-1);
        // Runs even for a null result, which clears the in-memory account; every later step needs
        // a non-null result.
        saveAccount(result);
        if (result != null) {
            // isNew equal to 1 logs both creation events; any other value counts as a login to an
            // existing account.
            if (result.isNew() == 1) {
                AnalyticsTracker.getInstance().trackEvent("account_create", null);
                AnalyticsTracker.getInstance().trackEvent("new_complete", null);

            } else {
                AnalyticsTracker.getInstance().trackEvent("account_login", null);
            }

            //Email
            if (!TextUtils.isEmpty(result.getEmail())) {
                Map<String, Object> logEmail = new HashMap<>();
                logEmail.put("email", result.getEmail());
                AnalyticsTracker.getInstance().trackEvent("sdk_log_email", logEmail);
            }

            Map<String, Object> joinParams = new HashMap<>();
            // Auto logins are tagged "auto" whatever the mode; others use the provider label, e.g.
            // mode 4 gives "Google".
            joinParams.put("ujoy_login_type", isAutoLogin ? "auto" : getProviderName(result.getMode()));
            AnalyticsTracker.getInstance().trackEvent("join_complete", joinParams);

            // Status 2 shows a confirm view instead of finishing the login. Confirm goes through
            // restoreAccount, and cancel reports onLoginFail with the cancel text. The cast below
            // requires the context to be an Activity.
            if (result.getStatus() == 2) {
                // Marks the prompt as shown; finishLogin sets it back to false after a successful
                // restore.
                LoginState.setViewShown(true);
                // The gap between destroy time and time is treated as seconds and split into days,
                // hours and minutes, with leftover seconds dropped. Example: 90061 gives 1 day
                // (3661 left), 1 hour (61 left) and 1 minute.
                int diffSeconds = (int) Math.abs(result.getDestroyTime() - result.getTime());
                int days = diffSeconds / (24 * 3600);
                int leftTime = diffSeconds % (24 * 3600);
                int hours = leftTime / 3600;
                leftTime = leftTime % 3600;
                int minutes = leftTime / 60;
                // Zero parts become empty strings, so the hint names only the non-zero units.
                String dayText = days <= 0 ? "" : context.getResources().getQuantityString(R.plurals.ujoy_day, days, days);
                String hourText = hours <= 0 ? "" : context.getResources().getQuantityString(R.plurals.ujoy_hour, hours, hours);
                String minuteText = minutes <= 0 ? "" : context.getResources().getQuantityString(R.plurals.ujoy_minute, minutes, minutes);

                String text = String.format(context.getString(R.string.ujoy_string_restore_hint), dayText, hourText, minuteText);

                ConfirmView dialog = new ConfirmView(context, 2, text, new ConfirmView.ConfirmViewListener() {
                    @Override
                    public void onCancel() {
                        if (LoginState.getLoginCallback() != null) {
                            String message = context.getString(R.string.ujoy_string_cancel);
                            LoginState.getLoginCallback().onLoginFail(message);
                        }
                    }

                    @Override
                    public void onConfirm() {
                        restoreAccount(result, context);
                    }
                });

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((Activity) context).addContentView(dialog, lp);

            } else {
                finishLogin(result, context);
            }
        }
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach only the current delegate; with no delegate prepared they are dropped.
        if (thirdPartyDelegate != null) {
            thirdPartyDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void share(Activity activity, String imagePath, UjoyShareCallback callback) {
        // Facebook 分享
        if (prepareThirdSdk(2)) return;
        thirdPartyDelegate.share(activity, imagePath, callback);
    }

    /**
     * Login the 3rd app platform with a given login mode
     *
     * @param loginType login mode
     */
    public void login(final Context context, final int loginType, final boolean isBind, final LoginListener listener) {
        // When a check fails, the method returns without any listener callback; the toast is the
        // only feedback.
        if (prepareThirdSdk(loginType)) return;

        // An already bound delegate stops a bind before onLoginStart, so the listener gets no
        // callback at all.
        if (isBind) {
            if (thirdPartyDelegate.isBound()) {
                CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_user_has_bound);
                return;
            }
        } else {
            // Click events are logged only for real logins, not binds, and only for these three
            // modes.
            if (loginType == 5) {
                AnalyticsTracker.getInstance().trackEvent("click_naver", null);
            } else if (loginType == 4) {
                AnalyticsTracker.getInstance().trackEvent("click_google", null);
            } else if (loginType == 2) {
                AnalyticsTracker.getInstance().trackEvent("click_facebook", null);
            }
        }

        // Reached only after every check has passed.
        listener.onLoginStart();
        thirdPartyDelegate.login(context, new ThirdPartyLoginCallback() {

            @Override
            public void onSuccess(String accountId, String accessToken) {
                // On a bind, the result is given the third-party account id and bound (saved,
                // toast shown, onBindSuccess fired) before the listener hears of success.
                SdkApi.loginAccount(isBind, loginType, accountId, accessToken, new ApiCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        if (isBind) {
                            result.setLoginId(accountId);
                            bindAccount(result);
                        }
                        listener.onLoginSuccess(result);
                    }

                    @Override
                    public void onFailure(final Throwable error, final int errorCode) {
                        // The API's error code reaches the listener together with the throwable's
                        // message.
                        listener.onLoginError(errorCode, error.getMessage());
                    }
                });
            }

            @Override
            public void onError(final int errCode, final String message) {
                // Delegate errors are handed to BackgroundExecutor before reaching the listener,
                // while API results are passed on directly.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginError(errCode, message);
                    }
                });
            }
        });
    }

    /**
     * Sends status "0" through SdkApi.updateAccountStatus. The login finishes only on success; a
     * failure reports onLoginFail with the error message.
     */
    public final void restoreAccount(final LoginResult result, final Context context) {
        SdkApi.updateAccountStatus("0",new ApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                finishLogin(result, context);
            }

            @Override
            public void onFailure(Throwable error, int errorcode) {
                if (LoginState.getLoginCallback() != null) {
                    LoginState.getLoginCallback().onLoginFail(error.getMessage());
                }
            }
        });
    }
}
