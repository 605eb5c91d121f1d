package com.sylavik.games.sdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter that reports a tapped item, as its string, to itemClickListener.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
