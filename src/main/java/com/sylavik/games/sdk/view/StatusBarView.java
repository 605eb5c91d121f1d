/*
 * A view filled with the title background color whose height is always the device's status bar
 * height, as reported by DeviceInfo.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.util.DeviceInfo;

public class StatusBarView extends View {

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getResources().getColor(R.color.ujoy_color_title_bg));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int statusBarHeight = DeviceInfo.getStatusBarHeight(getContext().getApplicationContext());
        // The width spec passes through unchanged, but the height is forced EXACTLY to the status
        // bar height, overriding layout parameters.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
