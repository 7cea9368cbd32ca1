/*
 * Shows notification topics as settings_checkable_item rows, each filled by
 * SettingsItemViewHolder.setValues from the topic at its position.
 */
package com.obvelin.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.SettingsItemViewHolder;
import com.obvelin.tv.models.notification.NotificationTopicItem;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsItemViewHolder> {
    /**
     * The caller's list, kept as given; null is allowed and gives zero rows.
     */
    private List<NotificationTopicItem> dataset;

    public SettingsAdapter(List<NotificationTopicItem> dataset) {
            this.dataset = dataset;
    }

    /**
     * Replaces the list and rebinds every row; passing null clears the list.
     */
    public void setDataset(List<NotificationTopicItem> dataset) {
        this.dataset = dataset;
        notifyDataSetChanged();
    }

    @Override
    public SettingsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_checkable_item, parent, false);
        return new SettingsItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsItemViewHolder holder, int position) {
        holder.setValues(dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return dataset==null?0:dataset.size();
    }
}
