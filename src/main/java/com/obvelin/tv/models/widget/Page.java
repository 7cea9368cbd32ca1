/*
 * A deserialized page made of page info and a list of widget blocks, with a lookup for the post
 * shown by a details-style block.
 */
package com.obvelin.tv.models.widget;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.models.post.Post;

import java.util.List;

@SuppressWarnings("unused")
public class Page {

    @SerializedName(value = "PageInfo")
    public Info info;
    @SerializedName(value = "Blocks")
    public List<Widget> widgets;

    /**
     * Stops at the first widget whose style contains "details", ignoring case; if that widget has
     * no posts the result is null, even when a later widget has some.
     */
    public Post getWidgetOfStyleDetails() {
        Post post = null;

        if (widgets != null) {
            for (Widget widget : widgets) {
                if (widget != null && widget.getStyle() != null && widget.getStyle().toLowerCase().contains("details")) {
                    if (widget.Posts != null && !widget.Posts.isEmpty()) {
                        post = widget.Posts.get(0);
                    }

                    break;
                }
            }
        }

        return post;
    }

    public class Info {
        public String PublicUrl;
        public String PageTitle;
        public String PublicId;
        public String navPath;
    }
}
