/*
 * Binds a YouTube playlist entry to a row: it sets the title, loads the thumbnail with Picasso and
 * toggles a now-playing marker.
 */
package com.obvelin.tv.adapters.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.widgets.FooterWidget;
import com.squareup.picasso.Picasso;

public class YouTubePlaylistViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public TextView title;
    public ImageView image;
    public TextView isPlayingIcon;
    public View mainLayout;
    public FooterWidget footerWidget;

    public YouTubePlaylistViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.image);
        mainLayout = itemView.findViewById(R.id.main_layout);
        footerWidget = itemView.findViewById(R.id.footer_widget);

    }

    public void setIsPlaying(boolean isPlaying) {
        // isPlayingIcon is not looked up in the constructor, so the marker is toggled only once
        // something has assigned the field.
        if (isPlayingIcon != null) {

            isPlayingIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }

    }

    public void setValues(YouTubeItem youTubeItem) {
        if (title != null) {
            title.setText(youTubeItem.title);
        }
        if (image != null) {
            // A non-empty URL loads through Picasso, which shows no_image both while the image
            // loads and if the load fails.
            if (!TextUtils.isEmpty(youTubeItem.imageUrl)) {
                image.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(youTubeItem.imageUrl)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(image);
            } else {
                // With an empty or null URL, the placeholder is set directly and the visibility is
                // left as it was.
                image.setImageResource(R.drawable.no_image);
            }
        }

    }
}
