/*
 * Drives a navigation menu whose rows are bound by MenuItemViewHolder with an icon picked by
 * position and the index of the selected row. A tap on an unselected row that has a Url is routed
 * by menuItem.parseTarget(). Details, web, player, YouTube and playlist targets open a screen or
 * player without changing the selection. Any other target is reported to ItemSelectedCallback and
 * becomes the selected row. The selected index is static, so every instance shares it and it
 * outlives the adapter.
 */
package com.obvelin.tv.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseDetailsActivity;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.adapters.viewholders.MenuItemViewHolder;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
    private List<NavigationMenuItem> dataSet = new ArrayList<>();
    /**
     * Five icons reused in a cycle by position: row 5 gets newspaper again and row 7 gets
     * nav_video.
     */
    private List<Integer> drawables = new ArrayList<>();

    private ItemSelectedCallback itemSelectedCallback;
    /**
     * Index of the selected row; static, so every instance shares it, and only the default branch
     * of a tap changes it.
     */
    public static int current_position = 0;

    /**
     * With a null or empty list, the callback is not stored and drawables stays empty; there are
     * then no rows, so neither is read.
     */
    public NavigationMenuAdapter(List<NavigationMenuItem> dataSet, ItemSelectedCallback itemSelectedCallback) {
        if (dataSet != null && !dataSet.isEmpty()) {
            this.dataSet.addAll(dataSet);

            this.itemSelectedCallback = itemSelectedCallback;
            this.drawables = new ArrayList<>();
            this.drawables.add(R.drawable.newspaper);
            this.drawables.add(R.drawable.nav_mobawwab);
            this.drawables.add(R.drawable.nav_video);
            this.drawables.add(R.drawable.speaker);
            this.drawables.add(R.drawable.ic_squares);
        }
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {
        final NavigationMenuItem menuItem = dataSet.get(position);
        int drawableId;
        // Both branches map position p to drawables[p % 5], since the modulo gives p itself below
        // five.
        if (position >= drawables.size())
            drawableId = drawables.get(position % drawables.size());
        else
            drawableId = drawables.get(position);

        holder.bind(menuItem, drawableId, position, current_position);
        holder.itemView.setOnClickListener((view) -> {
            // Tapping the row that is already selected does nothing, even for targets that would
            // open a screen.
            if (position == current_position)
                return;
            if (Utils.exists(menuItem.Url)) {
                switch (menuItem.parseTarget()) {
                    case Details: {
                        Intent intent = new Intent(MyApp.ACTIVITY, BaseDetailsActivity.class).
                                putExtra("isnotification", false).
                                putExtra("post_title", Utils.exists(menuItem.Title) ? menuItem.Title : "").
                                putExtra("postid", menuItem.Url.replace("posts/", "")).setAction(Long.toString(System.currentTimeMillis()));
                        MyApp.ACTIVITY.startActivity(intent);
                        break;
                    }
                    case Web: {
                        MediaHelper.startWebView(menuItem.Url, "", true, true, true);
                        break;
                    }
                    case Player: {
                        // The player gets a Media that carries only Stream and Caption, both taken
                        // from the menu item.
                        Media m = new Media();
                        m.Stream = menuItem.Url;
                        m.Caption = menuItem.Title;
                        MediaHelper.startStreamingPlayer(m);
                        break;
                    }
                    case YouTube: {
                        MediaHelper.startYoutube(menuItem.Url);
                        break;
                    }
                    case PlaylistStream:
                        Intent playlistIntent = OctividPlayer.createPlaylistIntent(MyApp.ACTIVITY, null, 0, menuItem.Url);
                        MyApp.ACTIVITY.startActivity(playlistIntent);
                        break;
                    default:
                        // Only this branch moves the selection: the callback gets the item first,
                        // then current_position is set and every row rebinds, so both the old and
                        // the new selected row redraw.
                        itemSelectedCallback.itemSelected(menuItem);
                        current_position = position;
                        notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Receives items whose target matches none of the explicit cases in the click switch.
     */
    public interface ItemSelectedCallback {
        void itemSelected(NavigationMenuItem selectedItem);
    }
}
