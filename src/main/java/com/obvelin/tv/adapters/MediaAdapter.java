/*
 * Shows a list of Media as gallery_item tiles. Each bind loads the item's cropped cover image into
 * the holder's image with Picasso, and no_image is shown while it loads and if it fails.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
    /**
     * Holds the caller's list rather than a copy, so changes the caller makes appear once the
     * RecyclerView rebinds.
     */
    private List<Media> dataSource;

    public MediaAdapter(List<Media> ds) {
        dataSource = ds;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new MediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Picasso.get().load(dataSource.get(position).getCoverImageCrop()).placeholder(R.drawable.no_image)
                .error(R.drawable.no_image).into(holder.image);
    }


    @Override
    public int getItemCount() {
        return Utils.exists(dataSource) ? dataSource.size() : 0;
    }
}
