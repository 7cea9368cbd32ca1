/*
 * Binds one search hit. Audio and video actions show a "play now" marker and, on tap, load the
 * item's API URL through MyApp.loadPage. Other hits open BaseDetailsActivity with the post id only
 * when isPostDetails is set; otherwise the tap does nothing. The thumbnail loads through Picasso,
 * or the no-image drawable is shown.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseDetailsActivity;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class SearchResultViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView date;
    private ImageView image;
    private TextView playNow;
    private View main;

    public SearchResultViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        date = view.findViewById(R.id.post_date);
        image = view.findViewById(R.id.image);
        playNow = view.findViewById(R.id.play_now_text);
        // The whole row view is the click target.
        this.main = view;

    }

    public void setValue(SearchItem searchItem) {

        if (this.title != null) {
            this.title.setText(searchItem.Title);
        }

        if (this.date != null) {
            this.date.setText(searchItem.Date);
        }

        if ("audio".equalsIgnoreCase(searchItem.Action) || "video".equalsIgnoreCase(searchItem.Action)) {
            // Unlike title and date, playNow is used without a null check, so the layout must
            // contain play_now_text.
            playNow.setVisibility(View.VISIBLE);
        } else {
            playNow.setVisibility(View.GONE);
        }


        main.setOnClickListener(v -> {
            if ("audio".equalsIgnoreCase(searchItem.Action) || "video".equalsIgnoreCase(searchItem.Action)) {
                MyApp.loadPage("", searchItem.APIUrl, "", searchItem.Action);
            } else {
                if (searchItem.isPostDetails) {
                    // The action is set to the current time in milliseconds, so each launch intent
                    // carries a different action string. The title extra falls back to "" when the
                    // title is absent.
                    Intent intent = new Intent(MyApp.ACTIVITY,
                            BaseDetailsActivity.class).putExtra("isnotification", false)
                            .putExtra("post_title", Utils.exists(searchItem.Title) ? searchItem.Title : "")
                            .putExtra("postid", searchItem.PostId).
                                    setAction(Long.toString(System.currentTimeMillis()));

                    MyApp.ACTIVITY.startActivity(intent);
                }
            }

        });

        if (this.image != null && Utils.exists(searchItem.ImageUrl)) {
            this.image.setVisibility(View.VISIBLE);
            Picasso.get().
                    load(searchItem.ImageUrl)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(this.image);
        } else if (this.image != null) {
            // Cancelling first keeps an earlier Picasso load for this recycled row from replacing
            // the placeholder later.
            Picasso.get().cancelRequest(this.image);
            this.image.setImageResource(R.drawable.no_image);
        }


    }
}
