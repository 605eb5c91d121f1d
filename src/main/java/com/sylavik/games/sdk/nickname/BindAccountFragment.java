package com.sylavik.games.sdk.nickname;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.contract.LoginHost;
import com.sylavik.games.sdk.support.LoginViewAction;

/**
 * Lists the account kinds that can be bound to the current account; a tap asks the host to bind
 * that kind.
 */
public class BindAccountFragment extends Fragment {

    public LoginHost listener;

    public void setListener(LoginHost listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_bind, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ujoy_bind_facebook).setOnClickListener(v -> listener.onAction(LoginViewAction.FACEBOOK_BIND));
        view.findViewById(R.id.ujoy_bind_google).setOnClickListener(v -> listener.onAction(LoginViewAction.GOOGLEPLAY_BIND));
        view.findViewById(R.id.ujoy_bind_naver).setOnClickListener(v -> listener.onAction(LoginViewAction.NAVER_BIND));
        view.findViewById(R.id.ujoy_bind_ujoy).setOnClickListener(v -> listener.onAction(LoginViewAction.UJOY_BIND));
    }
}
