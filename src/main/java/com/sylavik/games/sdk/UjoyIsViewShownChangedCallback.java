package com.sylavik.games.sdk;

public interface UjoyIsViewShownChangedCallback {
    void onValueChanged(boolean isShowing);
}
