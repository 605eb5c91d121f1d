/*
 * Base activity that inflates the layout a subclass names, applies shared defaults through
 * ActivityUtils, and hides the soft keyboard when a press lands outside the focused text field.
 * onCreate asks getLayoutId for the layout, so a subclass returns a resource id, or zero or less
 * to set its content itself. dispatchTouchEvent checks each press against the focused view with
 * isTouchOutside.
 */
package com.sylavik.games.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sylavik.games.sdk.util.ActivityUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 判断触摸点是否落在给定输入框之外
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        // Only an EditText counts; any other view, or a null focus, gives false, so the keyboard
        // is left alone.
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            // The edges are inclusive: a field at left 100 with width 200 treats x from 100 to 300
            // as inside.
            boolean isInEt = event.getX() >= left && event.getX() <= right
                    && event.getY() >= top && event.getY() <= bottom;
            return !isInEt;
        }
        return false;
    }

    /**
     * 点击输入框以外的区域时收起软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focusView = getCurrentFocus();
            if (isTouchOutside(focusView, event)) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    // Focus is cleared after the keyboard is hidden, so the field no longer holds
                    // input focus.
                    focusView.clearFocus();
                    onWindowFocusChanged(true);
                }
            }
            // Press events still go on to normal dispatch after the keyboard check, so the touched
            // view gets them as usual.
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if(layoutId > 0) {
            setContentView(layoutId);
        }

        ActivityUtils.applyDefaults(this);
    }

    public abstract int getLayoutId();
}
