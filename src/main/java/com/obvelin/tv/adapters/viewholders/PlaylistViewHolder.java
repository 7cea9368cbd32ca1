package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

/**
 * One row of the stream player's playlist: the media's title and its post's cover. The playing row
 * is told apart by its own layout, chosen in PlaylistAdapter.
 */
public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    private ImageView image;

    public PlaylistViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.image);
    }

    public void setValues(Media media) {
        if (title != null) {
            title.setText(media.Title);
        }
        if (image != null) {
            // The post's cover, set by Post.getMainMedia, else the media's own thumbnail.
            String url = Utils.exists(media.postThumbnail) ? media.postThumbnail : media.getCoverImageCrop();
            if (Utils.exists(url)) {
                Picasso.get().load(url).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
            } else {
                image.setImageResource(R.drawable.no_image);
            }
        }
    }
}
