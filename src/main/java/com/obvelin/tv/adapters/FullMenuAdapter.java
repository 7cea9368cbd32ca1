/*
 * Shows a copied list of NavigationMenuItem entries as menu_item_full rows, each with a coloured
 * icon block, a title and an optional glyph resolved through MyApp.getIconResId. A tap waits 250
 * ms and then acts only if the item has a Url. A playlist item is opened as a "playlist" page
 * through MyApp.loadPage. Any other item is sent as a broadcast on Utils.NAVIGATION_RECEIVER with
 * title, color and url extras. The adapter keeps no selection state, and a row's layout depends
 * only on whether it is the first row.
 */
package com.obvelin.tv.adapters;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.MenuItemViewHolder;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FullMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
    /**
     * The adapter's own list, filled once in the constructor, so later changes to the caller's
     * list do not reach it; nothing in this class adds or removes items afterwards.
     */
    private List<NavigationMenuItem> dataset = new ArrayList<>();

    /**
     * A null or empty list leaves the dataset empty, so the menu shows no rows.
     */
    public FullMenuAdapter(List<NavigationMenuItem> dataset) {
        if (dataset != null && !dataset.isEmpty()) {
            this.dataset.addAll(dataset);
        }
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_full, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {
        NavigationMenuItem menuItem = dataset.get(position);
        // The first row loses its top padding, and its icon, title and glyph are no longer centred
        // vertically; a holder reused for another row gets them back (menu_item_full pads evenly).
        // The casts require RelativeLayout params in menu_item_full, or they throw
        // ClassCastException.
        if (position == 0 && holder.mainLayout != null) {
            holder.mainLayout.setPadding(holder.mainLayout.getPaddingLeft(), 0,
                    holder.mainLayout.getPaddingRight(), holder.mainLayout.getPaddingBottom());

            ((RelativeLayout.LayoutParams) holder.icon.getLayoutParams()).removeRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) holder.title.getLayoutParams()).removeRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) holder.textAwesome.getLayoutParams()).removeRule(RelativeLayout.CENTER_VERTICAL);

        } else if (holder.mainLayout != null) {
            holder.mainLayout.setPadding(holder.mainLayout.getPaddingLeft(), holder.mainLayout.getPaddingBottom(),
                    holder.mainLayout.getPaddingRight(), holder.mainLayout.getPaddingBottom());
            ((RelativeLayout.LayoutParams) holder.icon.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) holder.title.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) holder.textAwesome.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // When Utils.getColor gives -1 for the item's Style, the grey #676767 is parsed instead; a
        // Style it can read keeps the item's own colour.
        holder.icon.setBackgroundColor(Utils.getColor(Utils.getColor(menuItem.Style) != -1 ? menuItem.Style : "#676767"));
        holder.title.setText(menuItem.Title);
        // An icon name that resolves to no resource (id 0 or less) hides textAwesome.
        if (Utils.exists(menuItem.Icon)) {
            int iconId = MyApp.getIconResId(menuItem.Icon);
            if (iconId > 0) {
                holder.textAwesome.setVisibility(View.VISIBLE);
                holder.textAwesome.setText(iconId);
            } else {
                holder.textAwesome.setVisibility(View.GONE);
            }
        } else {
            holder.textAwesome.setVisibility(View.GONE);

        }
        // Setting a new listener on each bind replaces the one from the holder's previous row, so
        // a recycled view acts only for the item it now shows.
        holder.itemView.setOnClickListener((view) -> {
            // The action is posted to run 250 ms after the tap, not at once; the item is read
            // again when it runs.
            new Handler().postDelayed(() -> {
                if (Utils.exists(menuItem.Url)) {
                    // Playlist items open a page directly, while every other item is handed off by
                    // broadcast to whatever receiver listens on Utils.NAVIGATION_RECEIVER.
                    if (menuItem.isPlaylist()) {
                        MyApp.loadPage(menuItem.Title, menuItem.Url, menuItem.Style, "playlist");
                    } else {
                        Intent intent = new Intent(Utils.NAVIGATION_RECEIVER);
                        intent.putExtra("title", menuItem.Title);
                        intent.putExtra("color", menuItem.Style);
                        intent.putExtra("url", menuItem.Url);
                        MyApp.getSharedContext().sendBroadcast(intent);
                        // Rebinds every row after the broadcast; the list itself does not change.
                        notifyDataSetChanged();
                    }
                }
            }, 250);
        });
    }


    @Override
    public int getItemCount() {
        return Utils.exists(dataset) ? dataset.size() : 0;
    }
}
