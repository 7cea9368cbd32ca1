/*
 * Lists search results in item_list rows. Each bind slides its row in, upward when the position is
 * past the last one bound and downward otherwise. setList swaps in a new list and rebinds every
 * row.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SearchResultViewHolder;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {
    private List<SearchItem> datasource;
    /**
     * Static, so the slide direction carries over between instances; a new adapter compares its
     * first bind against the last position any instance bound.
     */
    private static int prev_position=0;

    public SearchAdapter(List<SearchItem> items) {
        datasource = items;
    }
    public void setList(List<SearchItem> list) {
        // Keeps the given list itself, not a copy, then rebinds all rows.
        datasource = list;
        notifyDataSetChanged();
    }
    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new SearchResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        holder.setValue(datasource.get(position));
        final Animation animation = AnimationUtils.loadAnimation(MyApp.ACTIVITY, (position > prev_position) ? R.anim.up_from_bottom
                : R.anim.bottom_from_top);
        holder.itemView.startAnimation(animation);
        prev_position = position;
    }

    @Override
    public int getItemCount() {
        return Utils.exists(datasource) ? datasource.size() : 0;
    }


}
