package com.sylavik.games.sdk.nickname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.support.ClickGuard;

/**
 * Explains that a guest account may be lost, then lets the user play as guest or switch to the
 * UJoy account screen.
 */
public class GuestHintFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_guest_hint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ujoy_guest_play).setOnClickListener(v -> {
            if (ClickGuard.isFastClick(v.getId())) {
                return;
            }
            loginView.showLoading();
            loginView.presenter.loginAnonymously();
        });
        view.findViewById(R.id.ujoy_guest_ujoy).setOnClickListener(v -> loginView.onUjoyLoginClick());
    }
}
