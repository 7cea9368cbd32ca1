/*
 * Each row is bound through SubPostViewHolder.loadValues. Rows are inflated from layoutRes, so one
 * adapter serves different row layouts.
 */
package com.obvelin.tv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SubPostViewHolder;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

import java.util.List;

/**
 * Sub-posts of a post, each row inflated from the given layout. The list is held as passed, and
 * null counts as empty. With animate set, rows slide in like the other lists do.
 */
public class SubPostAdapter extends RecyclerView.Adapter<SubPostViewHolder> {
    private List<Post> dataSource;
    private int layoutRes;
    private Activity activity;
    private boolean animate;
    /**
     * The last bound position, -1 before any bind, so the first row always gets up_from_bottom.
     */
    private int prev_position = -1;

    public SubPostAdapter(List<Post> ds, int layoutRes, Activity activity, boolean animate) {
        this.dataSource = ds;
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.animate = animate;
    }

    @Override
    public SubPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new SubPostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SubPostViewHolder holder, int position) {
        holder.loadValues(dataSource.get(position));
        if (animate && activity != null) {
            // Scrolling down binds higher positions, which slide up from the bottom; scrolling
            // back binds lower ones, which get bottom_from_top. Binding 5 after 4 slides up.
            // Without an activity, no animation runs.
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(activity,
                    (position > prev_position) ? R.anim.up_from_bottom : R.anim.bottom_from_top));
        }
        // Updated even when animation is off.
        prev_position = position;
    }

    @Override
    public int getItemCount() {
        return Utils.exists(dataSource) ? dataSource.size() : 0;
    }
}
