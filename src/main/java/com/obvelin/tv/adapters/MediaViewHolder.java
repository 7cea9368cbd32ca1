/*
 * Looks up the row's image view once, so the binding adapter can set it without searching the view
 * again.
 */
package com.obvelin.tv.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;

/**
 * One image of a gallery grid (layout gallery_item).
 */
public class MediaViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;

    public MediaViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
    }
}
