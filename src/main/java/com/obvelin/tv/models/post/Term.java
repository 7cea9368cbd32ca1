package com.obvelin.tv.models.post;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.activities.MainActivity;

import java.io.Serializable;

/**
 * A category or tag of a post. Serializable because it travels inside a serialized Post.
 */
public class Term implements Serializable {

    @SerializedName("Name")
    public String name;

    @SerializedName("Taxonomy")
    public String taxonomy;

    @SerializedName("IsMain")
    public boolean isMain;

    @SerializedName("Url")
    public String url;

    /**
     * Same exact, case-sensitive taxonomy match as Post.getTags.
     */
    public boolean isTag() {
        return "tags".equals(taxonomy);
    }

    /**
     * Opens the term's list page in MainActivity, with the extras MyApp.loadPage uses; back returns
     * to the screen the term was tapped on.
     */
    public Intent getTermClickIntent() {
        return new Intent(MyApp.getSharedContext(), MainActivity.class)
                .putExtra("loadDefaultItem", false)
                .putExtra("url", url)
                .putExtra("screenName", name)
                .putExtra("initial_style", "list")
                .putExtra("exit_on_back", true);
    }
}
