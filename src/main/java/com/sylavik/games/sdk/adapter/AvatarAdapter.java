/*
 * Shows avatar images in a RecyclerView from drawable resource names and reports which one the
 * user taps. The constructor builds the name list once. onCreateViewHolder inflates an item view
 * and onBindViewHolder hands a name to the holder. The holder loads the image and wires the tap to
 * the itemClickListener inherited from BaseAdapter.
 */
package com.sylavik.games.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.support.ClickGuard;
import com.sylavik.games.sdk.support.LoginState;
import com.sylavik.games.sdk.util.CrashReporter;

import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends BaseAdapter<AvatarAdapter.AvatarViewHolder> {
    /**
     * Holds resource names, not ids. Each name is resolved again through
     * CrashReporter.getResourceId when bound, and the same string is what a tap reports.
     */
    public final List<String> avatars;

    public AvatarAdapter() {
        avatars = new ArrayList<>();
        // Probes the names ujoy_avatar_1 through ujoy_avatar_12 and keeps only those whose lookup
        // returns an id above 0, so a missing number leaves no gap: if 3 is absent, position 2
        // holds ujoy_avatar_4.
        for (int i = 1; i <= 12; i++) {
            if (CrashReporter.getResourceId(LoginState.getContext(), "R.drawable.ujoy_avatar_" + i) > 0) {
                avatars.add("R.drawable.ujoy_avatar_" + i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        // Guards against a position past the list; in that case the holder keeps whatever it last
        // showed.
        if (avatars.size() > position) {
            holder.bindAvatar(avatars.get(position));
        }
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ujoy_avatar_item, parent, false);
        return new AvatarViewHolder(view);
    }

    /**
     * Non-static inner class, so the click lambda reads the adapter's itemClickListener at tap
     * time rather than at bind time.
     */
    public class AvatarViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            root = itemView;
        }

        public void bindAvatar(String avatar) {
            root.setTag(avatar);
            // The listener is replaced on every bind because recycled holders receive new names;
            // the lambda captures this bind's avatar string.
            root.setOnClickListener(v -> {
                // Taps flagged by ClickGuard.isFastClick for this view id are dropped before
                // reaching the listener.
                if (ClickGuard.isFastClick(v.getId())) {
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(avatar);
                }
            });
            ImageView avatarIv = root.findViewById(R.id.ujoy_avatar_iv);
            avatarIv.setImageResource(CrashReporter.getResourceId(root.getContext().getApplicationContext(), avatar));
        }
    }
}
