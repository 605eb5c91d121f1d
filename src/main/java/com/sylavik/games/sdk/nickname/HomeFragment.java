/*
 * Drives one of two home screens, chosen in onCreateView by whether the BaseFragment loginView is
 * already set. The login home forwards each button to loginView. The user home wires its buttons
 * to the LoginHost listener and loads account data. loadUserInfo and changeAvatar follow one
 * pattern: show loading through the listener, call SdkApi.fetchUserInfo, hide loading in either
 * callback, then update views or toast an error. So setLoginView or setListener must be called
 * before the view is created, and the user home needs listener set because every button and
 * request calls it.
 */
package com.sylavik.games.sdk.nickname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.adapter.AvatarAdapter;
import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.contract.LoginHost;
import com.sylavik.games.sdk.model.ResultBean;
import com.sylavik.games.sdk.support.ErrorMessages;
import com.sylavik.games.sdk.support.LoginManager;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.support.LoginViewAction;
import com.sylavik.games.sdk.util.CrashReporter;

/**
 * Home screen in two roles. Given a LoginView (setLoginView) it is the login home with the guest,
 * UJoy account and third-party buttons. Given a LoginHost (setListener) it is the user center
 * home: it loads the nickname and avatar, lets the user pick an avatar from the grid, and sends
 * the other buttons to the host as actions.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Target of every user-home action, including each SHOW_LOADING and HIDE_LOADING pair sent
     * around the server calls.
     */
    public LoginHost listener;
    public TextView nicknameView;
    public ImageView avatarView;

    public void setListener(LoginHost listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The choice is fixed at view creation: setting loginView later does not swap layouts.
        // onViewCreated repeats the same test, so the init method always matches the inflated
        // layout.
        int layoutId = loginView != null ? R.layout.ujoy_fragment_login_home : R.layout.ujoy_fragment_user_home;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loginView != null) {
            initLoginHome(view);
        } else {
            initUserHome(view);
        }
    }

    public final void initLoginHome(View view) {
        // The guest button goes through showGuestHintIfNeeded rather than starting a login, so
        // loginView decides whether a hint comes first.
        view.findViewById(R.id.ujoy_home_guest).setOnClickListener(v -> loginView.showGuestHintIfNeeded());
        view.findViewById(R.id.ujoy_home_ujoy).setOnClickListener(v -> loginView.onUjoyLoginClick());
        // The three third-party buttons share startLogin and differ only in the number passed: 2,
        // 4 and 5.
        view.findViewById(R.id.ujoy_home_facebook).setOnClickListener(v -> loginView.startLogin(2));
        view.findViewById(R.id.ujoy_home_google).setOnClickListener(v -> loginView.startLogin(4));
        view.findViewById(R.id.ujoy_home_naver).setOnClickListener(v -> loginView.startLogin(5));
        view.findViewById(R.id.ujoy_home_protocol).setOnClickListener(v -> loginView.onProtocolClick());
    }

    public final void initUserHome(View view) {
        nicknameView = view.findViewById(R.id.ujoy_user_nickname);
        avatarView = view.findViewById(R.id.ujoy_user_avatar);

        RecyclerView avatarList = view.findViewById(R.id.ujoy_avatar_list);
        // Avatars fill rows of four, so eight avatars take two rows.
        avatarList.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        AvatarAdapter adapter = new AvatarAdapter();
        // A tapped avatar's name goes straight to changeAvatar, which sends it to the server
        // before the shown image changes.
        adapter.setOnItemClickListener(this::changeAvatar);
        avatarList.setAdapter(adapter);

        view.findViewById(R.id.ujoy_user_modify_nickname).setOnClickListener(v -> listener.onAction(LoginViewAction.MODIFY_NICKNAME));
        view.findViewById(R.id.ujoy_user_modify_pwd).setOnClickListener(v -> listener.onAction(LoginViewAction.MODIFY_PASSWORD));
        view.findViewById(R.id.ujoy_user_bind).setOnClickListener(v -> listener.onAction(LoginViewAction.SHOW_BINDVIEW));
        view.findViewById(R.id.ujoy_user_destroy).setOnClickListener(v -> listener.onAction(LoginViewAction.ACCOUNT_DESTROY));
        view.findViewById(R.id.ujoy_user_close).setOnClickListener(v -> listener.onAction(LoginViewAction.VIEW_CLOSE));

        // Runs only after the views above are bound, because its callbacks write to nicknameView
        // and avatarView.
        loadUserInfo();
    }

    public final void loadUserInfo() {
        // Each SHOW_LOADING is matched by a HIDE_LOADING in both callbacks, so the host's
        // indicator clears on success and on failure alike.
        listener.onAction(LoginViewAction.SHOW_LOADING);
        SdkApi.fetchUserInfo(false, null, null, new ApiCallback<ResultBean>() {
            @Override
            public void onSuccess(ResultBean result) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                nicknameView.setText(result.nickname);
                showAvatar(result.headImageIcon);
                // Cached bind info is replaced only when the server returns a non-empty value.
                if (!TextUtils.isEmpty(result.bindInfo)) {
                    LoginManager.getInstance().getCurrentAccount().setBindInfo(result.bindInfo);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                CrashReporter.showToast(LoginState.getContext(), ErrorMessages.getErrorMessage(code));
            }
        });
    }

    /**
     * Sends the chosen drawable name as the head image and shows it once the server accepts it.
     */
    public final void changeAvatar(String avatarName) {
        listener.onAction(LoginViewAction.SHOW_LOADING);
        SdkApi.fetchUserInfo(true, "", avatarName, new ApiCallback<ResultBean>() {
            @Override
            public void onSuccess(ResultBean result) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                // If the server answers without an icon name, the requested name is shown. Picking
                // R.drawable.ujoy_avatar_3 with an empty reply still displays that drawable.
                showAvatar(TextUtils.isEmpty(result.headImageIcon) ? avatarName : result.headImageIcon);
                CrashReporter.showToast(LoginState.getContext(), R.string.ujoy_string_modify_success);
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                listener.onAction(LoginViewAction.HIDE_LOADING);
                // The text is the generic modify-fail string with the code's message in brackets.
                // The old avatar stays because showAvatar is not called on failure.
                CrashReporter.showToast(LoginState.getContext(), LoginState.getContext().getString(R.string.ujoy_string_modify_fail) + "(" + ErrorMessages.getErrorMessage(code) + ")");
            }
        });
    }

    /**
     * Shows the avatar drawable named like "R.drawable.ujoy_avatar_3". An empty or unknown name
     * keeps the current image.
     */
    public final void showAvatar(String avatarName) {
        if (TextUtils.isEmpty(avatarName)) {
            return;
        }
        // The name is resolved against the application context, and only a positive id is applied
        // to the view.
        int resId = CrashReporter.getResourceId(avatarView.getContext().getApplicationContext(), avatarName);
        if (resId > 0) {
            avatarView.setImageResource(resId);
        }
    }
}
