/*
 * Builds a playlist from posts, keeping only main media of type YouTube, Stream or Octivid and
 * stamping each with its post's PublicId, Title and VAST ads. The static CURRENT_PLAYLIST_ITEM
 * marks the playing entry. getItemViewType uses it to give that row the playing layout, and
 * playItem updates it when a title is tapped.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.PlaylistViewHolder;
import com.obvelin.tv.enums.MediaType;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {
    public List<Media> DATASET;
    private Activity activity;
        /**
         * Static, so the index carries over to the next adapter built; the constructor checks it
         * against the new list.
         */
        public static int CURRENT_PLAYLIST_ITEM=0;
    public PlaylistAdapter(List<Post> ds, Activity activity) {
        DATASET = new ArrayList<>();
        if (Utils.exists(ds)) {
            for (Post p : ds) {
                Media m = p.getMainMedia();
                if (m.getMediaType() == MediaType.YouTube || m.getMediaType() == MediaType.Stream || m.getMediaType() == MediaType.Octivid) {
                    m.postID = p.PublicId;
                    m.Title = p.Title;
                    m.vastAds=p.getVastAds();
                    DATASET.add(m);
                }
            }
            // An index that is past the end of the new list falls back to 0; for example, index 4
            // with 3 items, or 4 with 4, becomes 0.
            CURRENT_PLAYLIST_ITEM=DATASET.size()<=CURRENT_PLAYLIST_ITEM?0:CURRENT_PLAYLIST_ITEM;
        }
        this.activity = activity;
    }


    public void playItem(int position, Activity activity) {
        // Out-of-range positions are ignored. Otherwise the index is stored and the media is
        // broadcast on com.obvelin.PLAY_ITEM.
        if (position < DATASET.size()) {
            CURRENT_PLAYLIST_ITEM = position;
            Intent intent = new Intent("com.obvelin.PLAY_ITEM");
            intent.putExtra("media", DATASET.get(CURRENT_PLAYLIST_ITEM));
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so it is inflated directly.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new PlaylistViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // The playing row gets its own view type, so its holders are never reused for ordinary
        // rows. playItem does not notify, so the layouts switch only when the list rebinds.
        return CURRENT_PLAYLIST_ITEM==position ? R.layout.playlist_octivid_playing : R.layout.playlist_octivid;
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        holder.setValues(DATASET.get(position));
        // Only the title responds to taps; position is captured at bind time.
        holder.title.setOnClickListener(v-> playItem(position, activity));
    }


    @Override
    public int getItemCount() {
        return Utils.exists(DATASET) ? DATASET.size() : 0;
    }
}
