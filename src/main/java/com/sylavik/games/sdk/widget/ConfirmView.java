/*
 * Full-screen confirm notice: it inflates its layout into itself, picks the title by type and
 * wires both buttons to detach the view and then call the listener. The caller adds it to a parent
 * and owns its removal only until a button is pressed.
 */
package com.sylavik.games.sdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;

/**
 * Full-screen notice with a title, a text and Confirm/Cancel buttons. Type 0 is the service
 * notice and type 2 the restore-account question. Either button first removes this view from its
 * parent and then tells the listener.
 */
public class ConfirmView extends FrameLayout {

    /**
     * Read when a button is clicked, not when the view is built. Replacing or nulling it after
     * construction therefore changes which callback runs, and null makes a click only detach the
     * view.
     */
    public ConfirmViewListener listener;

    public ConfirmView(Context context, int type, String text, ConfirmViewListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.ujoy_view_confirm, this, true);
        TextView titleView = findViewById(R.id.ujoy_confirm_title);
        // Only type 2 gets the restore title; every other value, not just 0, gets the service
        // notice title.
        titleView.setText(type == 2 ? R.string.ujoy_string_restore_title : R.string.ujoy_string_service_notice_title);
        ((TextView) findViewById(R.id.ujoy_confirm_text)).setText(text);
        findViewById(R.id.ujoy_confirm_ok).setOnClickListener(v -> {
            // Detaching comes first, so the listener already sees the notice gone and can show
            // another view in its place.
            removeFromParent();
            if (this.listener != null) {
                this.listener.onConfirm();
            }
        });
        findViewById(R.id.ujoy_confirm_cancel).setOnClickListener(v -> {
            removeFromParent();
            if (this.listener != null) {
                this.listener.onCancel();
            }
        });
    }

    public final void removeFromParent() {
        // Does nothing when the view is not attached, so a repeated call or a second click is
        // harmless.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public interface ConfirmViewListener {
        void onCancel();

        void onConfirm();
    }
}
