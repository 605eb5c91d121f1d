/*
 * Hosts the account-management screens as fragments in one container, picking the first screen
 * from the intent action and closing when no action is given. Each fragment gets the activity as
 * its listener and drives it through onAction. onAction swaps screens, toggles the loading
 * overlay, starts a third-party bind through LoginManager, or lays a LoginView over the screen for
 * binding. The loading flag set by showLoading and hideLoading makes back presses do nothing while
 * a request runs. onActivityResult forwards results to LoginManager, and onDestroy releases its
 * delegate and resets ClickGuard.
 */
package com.sylavik.games.sdk.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.contract.LoginHost;
import com.sylavik.games.sdk.callback.LoginListener;
import com.sylavik.games.sdk.nickname.BindAccountFragment;
import com.sylavik.games.sdk.nickname.DestroyAccountFragment;
import com.sylavik.games.sdk.nickname.HomeFragment;
import com.sylavik.games.sdk.nickname.ModifyNicknameFragment;
import com.sylavik.games.sdk.nickname.ModifyPasswordFragment;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.LoginViewAction;
import com.sylavik.games.sdk.support.SdkLauncher;
import com.sylavik.games.sdk.util.CrashReporter;
import com.sylavik.games.sdk.view.LoginView;

public class UserManagerActivity extends BaseActivity implements LoginHost {

    /**
     * Tags name the fragments in the manager: switchFragment uses them to skip a screen already
     * shown, and handleBack compares the current one with homeTag.
     */
    public final String homeTag = "home";
    public final String bindTag = "bind";
    public final String modifyNicknameTag = "modify_nickname";
    public final String modifyPasswordTag = "modify_pwd";
    public final String destroyAccountTag = "destroy_account";
    /**
     * True between showLoading and hideLoading; handleBack ignores back presses while it is set.
     */
    public boolean loading;
    public View loadingView;
    public FragmentManager fragmentManager;
    /**
     * Read in onCreate to pick the first screen and again in handleBack to decide between
     * returning home and finishing.
     */
    public String intentAction;


    public UserManagerActivity() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ujoy_activity_user_manager;
    }

    /**
     * The action picks the first screen: "intent_key_action_bind" or "intent_key_action_home"; any
     * other non-null action leaves the container empty.
     */
    public static void start(Activity activity, String action) {
        Intent intent = new Intent(activity, UserManagerActivity.class);
        intent.setAction(action);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView titleBack = findViewById(R.id.ujoy_title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(v -> handleBack());
        loadingView = findViewById(R.id.ujoy_loading_layout);
        RelativeLayout viewGroup = findViewById(R.id.ujoy_manager_container);
        // Relies on the container's layout providing a LayoutTransition, so that size changes of
        // children animate.
        viewGroup.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        this.fragmentManager = getFragmentManager();
        Intent intent = getIntent();
        if (intent != null) {
            intentAction = intent.getAction();
            // Without an action there is no screen to show, so the activity closes at once.
            if (intentAction == null) {
                finish();
                return;
            }
            switch (intentAction) {
                case "intent_key_action_bind":
                    showBindView();
                    break;
                case "intent_key_action_home":
                    showHome();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key so handleBack alone decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void handleBack() {
        // Back does nothing whenever SdkLauncher.handleBackPressed returns false.
        if (!SdkLauncher.handleBackPressed(UserManagerActivity.this)) {
            return;
        }
        if (loading) {
            return;
        }
        // From a sub page opened via the home action, go back to the home page instead of closing
        if (intentAction.equalsIgnoreCase("intent_key_action_home") && fragmentManager.findFragmentById(R.id.ujoy_fragment_user_root) != null && !fragmentManager.findFragmentById(R.id.ujoy_fragment_user_root).getTag().equals(homeTag)) {
            // For example, opened with the home action and showing the password screen, back shows
            // home; opened with the bind action, back always finishes.
            showHome();
        } else {
            finish();
        }
    }

    public final void hideLoading() {
        loading = false;
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Like the other show methods, this builds a fresh fragment and makes the activity its
     * listener so its actions reach onAction.
     */
    public final void showBindView() {
        BindAccountFragment fragment = new BindAccountFragment();
        fragment.setListener(this);
        switchFragment(fragment, bindTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so that login flows started by bindThirdParty receive them.
        LoginManager.getInstance().forwardActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().releaseDelegate();
        ClickGuard.reset();
    }

    public final void showLoading() {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
    }


    public final void showModifyPassword() {
        ModifyPasswordFragment fragment = new ModifyPasswordFragment();
        fragment.setListener(this);
        switchFragment(fragment, modifyPasswordTag);
    }

    public final void showModifyNickname() {
        ModifyNicknameFragment fragment = new ModifyNicknameFragment();
        fragment.setListener(this);
        switchFragment(fragment, modifyNicknameTag);
    }

    public final void showUjoyBind() {
        // Nothing happens without a current account, and an account that already has an email only
        // gets a toast.
        LoginResult loginResult = LoginManager.getInstance().getCurrentAccount();
        if (loginResult == null) {
            return;
        }
        if (!TextUtils.isEmpty(loginResult.getEmail())) {
            CrashReporter.showToast(getApplicationContext(), R.string.ujoy_string_user_has_bound);
            return;
        }
        final LoginView loginView;
        loginView = (LoginView) View.inflate(this, R.layout.ujoy_view_login_root, null);

        // The LoginView opens in bind mode over the whole screen; its close callback also clears
        // LoginState's shown flag, while the close listener only finishes.
        loginView.setActionType("intent_key_action_bind");
        loginView.setCloseCallback(() -> {
            LoginState.setViewShown(false);
            finish();
        });
        loginView.setCloseListener(this::finish);

        addContentView(loginView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LoginState.setViewShown(true);
    }

    public final void showHome() {
        HomeFragment fragment = new HomeFragment();
        fragment.setListener(this);
        switchFragment(fragment, homeTag);
    }

    public final void showDestroyAccount() {
        DestroyAccountFragment fragment = new DestroyAccountFragment();
        fragment.setListener(this);
        switchFragment(fragment, destroyAccountTag);
    }

    /**
     * Replaces the container only when this instance is not added and no fragment carries the tag,
     * so asking for the current screen again does nothing. Pending transactions run at once so
     * handleBack sees the new fragment by id, and commitAllowingStateLoss lets the swap happen
     * after state is saved.
     */
    public final void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded() && fragmentManager.findFragmentByTag(tag) == null) {
            fragmentTransaction.replace(R.id.ujoy_fragment_user_root, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onAction(LoginViewAction action) {
        // The three third-party bind actions differ only in the type number handed to
        // bindThirdParty: 2, 4 or 5.
        switch (action) {
            case HIDE_LOADING:
                hideLoading();
                break;
            case SHOW_LOADING:
                showLoading();
                break;
            case MODIFY_PASSWORD:
                showModifyPassword();
                break;
            case MODIFY_NICKNAME:
                showModifyNickname();
                break;
            case ACCOUNT_DESTROY:
                showDestroyAccount();
                break;
            case BACK_HOME:
                showHome();
                break;
            case SHOW_BINDVIEW:
                showBindView();
                break;
            case FACEBOOK_BIND:
                bindThirdParty(2);
                break;
            case GOOGLEPLAY_BIND:
                bindThirdParty(4);
                break;
            case NAVER_BIND:
                bindThirdParty(5);
                break;
            case UJOY_BIND:
                showUjoyBind();
                break;
            case VIEW_CLOSE:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Calls LoginManager.login with true as its third argument. The start callback shows the
     * loading overlay, success hides it and closes the activity, and an error hides it and shows a
     * toast.
     */
    public final void bindThirdParty(int type) {
        LoginManager.getInstance().login(this, type, true, new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                hideLoading();
                finish();
            }

            @Override
            public void onLoginError(int errorCode, String errorMessage) {
                hideLoading();
                String message;
                // Positive codes are turned into text by ErrorMessages; zero or negative codes use
                // errorMessage as given, so code 0 with "x" shows the bind-failure string
                // formatted with "x".
                if (errorCode > 0) {
                    message = String.format(getString(R.string.ujoy_string_bind_fail), ErrorMessages.getErrorMessage(errorCode));
                } else {
                    message = String.format(getString(R.string.ujoy_string_bind_fail), errorMessage);
                }
                CrashReporter.showToast(getApplicationContext(), message);
            }

            @Override
            public void onLoginStart() {
                showLoading();
            }
        });
    }

}
