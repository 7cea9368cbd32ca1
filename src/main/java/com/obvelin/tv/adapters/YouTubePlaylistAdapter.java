/*
 * Shows a playlist of YouTube items in a RecyclerView, with the row at the static
 * CURRENT_PLAYLIST_ITEM index inflated from a separate "playing" layout. Tapping a row, its title
 * or its image calls playItem, which moves that index, broadcasts the choice and rebinds every
 * row. Because the index is static, all adapter instances share it and it outlives any single
 * adapter. updateData refreshes the list while row entry animations are switched off for 300 ms.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.YouTubePlaylistViewHolder;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;

public class YouTubePlaylistAdapter extends RecyclerView.Adapter<YouTubePlaylistViewHolder> {
    public boolean animationEnabled = true;
    private ArrayList<YouTubeItem> DATASET = new ArrayList<>();
    private int prev_position = -1;
    /**
     * Static, so it carries over between adapters. The constructor resets it to 0 when it does not
     * fit the new list.
     */
    public static int CURRENT_PLAYLIST_ITEM = 0;
    private Activity activity;

    public YouTubePlaylistAdapter(ArrayList<YouTubeItem> youTubeItems, Activity activity) {
        DATASET = youTubeItems;
        // Clamp the shared index to the new list, e.g. a size of 3 with a current index of 5 gives
        // 0, and a null list also gives 0.
        CURRENT_PLAYLIST_ITEM = (DATASET != null && DATASET.size() > CURRENT_PLAYLIST_ITEM) ? CURRENT_PLAYLIST_ITEM : 0;
        this.activity = activity;
    }


    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource id itself, so onCreateViewHolder can inflate it
        // with no lookup table.
        if (position == CURRENT_PLAYLIST_ITEM) {
            return R.layout.playlist_item_playing;
        }

        return R.layout.playlist_item;

    }

    /**
     * Positions past the end are ignored, and picking the item already playing does nothing.
     * Otherwise it broadcasts "com.obvelin.PLAY_ITEM" with the new "index", then rebinds every row
     * so the old and new rows swap layouts.
     */
    public void playItem(int position, Activity activity) {
        if (position >= DATASET.size())
            return;

        if (position != CURRENT_PLAYLIST_ITEM) {
            CURRENT_PLAYLIST_ITEM = position;
            Intent intent = new Intent("com.obvelin.PLAY_ITEM");
            intent.putExtra("index", CURRENT_PLAYLIST_ITEM);
            activity.sendBroadcast(intent);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public YouTubePlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is a layout id returned by getItemViewType, either the playing layout or the
        // plain one.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new YouTubePlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull YouTubePlaylistViewHolder viewHolder, int position) {
        final YouTubeItem info = DATASET.get(position);
        viewHolder.setValues(info);
        viewHolder.setIsPlaying(CURRENT_PLAYLIST_ITEM == position);
        // The position is captured when the row is bound. This holds because playItem rebinds
        // every row through notifyDataSetChanged.
        viewHolder.view.setOnClickListener(view -> {
            playItem(position, activity);
        });
        viewHolder.title.setOnClickListener(view ->
        {
            playItem(position, activity);
        });
        viewHolder.image.setOnClickListener(view ->
        {
            playItem(position, activity);
        });

        if (viewHolder.footerWidget != null) {
            viewHolder.footerWidget.setupFooter(info.tag, info.displayDate);
        }


        // Direction follows the bind order. A position above the last bound one (scrolling down)
        // slides up from the bottom, and any other position uses the reverse animation.
        if (animationEnabled) {
            Animation animation = AnimationUtils.loadAnimation(activity,
                    (position > prev_position) ? R.anim.up_from_bottom
                            : R.anim.bottom_from_top);
            viewHolder.itemView.startAnimation(animation);
        }
        // Updated even when animation is off, so the next comparison is made against the row bound
        // last.
        prev_position = position;
    }

    public void updateData() {
        animationEnabled = false;
        // After a refresh, prev_position sits at the last index. For example, with 10 items,
        // rebinding position 4 once animations return picks bottom_from_top.
        prev_position = DATASET.size() - 1;
        notifyDataSetChanged();
        // The no-argument Handler uses the calling thread's Looper, so updateData must run on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(() -> {
            animationEnabled = true;
        }, 300);
    }


    @Override
    public int getItemCount() {
        // Reports 0 whenever Utils.exists rejects the list, so a missing dataset shows as an empty
        // list.
        return Utils.exists(DATASET) ? DATASET.size() : 0;
    }
}
