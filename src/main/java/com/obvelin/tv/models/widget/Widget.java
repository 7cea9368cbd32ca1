/*
 * One page block holding its posts, terms, ad and view options, with helpers that normalize the
 * style string and answer style and color questions.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class Widget implements Serializable {

    public String Id;
    public String Type;
    public String Title;
    public String Display;
    public String Direction;
    public String Content;
    public String MoreLink;
    public String MoreLinkPageTitle;
    public String Location;
    public String LoadMoreLink;
    public List<Term> Terms;
    public Post Post;
    public List<Post> Posts;
    public int Order;
    public ViewOptions ViewOptions;
    /**
     * Read only through getStyle, which strips underscores and never returns null.
     */
    private String Style;
    public OctipulseAd Ad;

    public boolean isDark() {
        return ViewOptions != null && ViewOptions.getColor() == ColorType.Dark;
    }

    public String getTitle() {
        // Title wins, then Display, then an empty string.
        return Utils.exists(Title) ? Title : Utils.exists(Display) ? Display : "";
    }

    public String getStyle() {
        // Underscores are removed, so "slider_big" compares equal to "sliderbig" in the checks
        // below; a null Style becomes an empty string.
        return Style != null ? Style.replace("_", "") : "";
    }

    public boolean isStyleBigSlider() {
        return "sliderbig".equalsIgnoreCase(getStyle());
    }

    public boolean isStyleImageList() {
        return "listimage".equalsIgnoreCase(getStyle());
    }

    public boolean isStyleFeatureList() {
        return "listfeature".equalsIgnoreCase(getStyle());
    }

    public boolean isAd() {
        // Case is ignored, so "google_ad" counts as an ad once its underscore is stripped.
        return Utils.exists(getStyle()) && getStyle().equalsIgnoreCase("googleAd");
    }

    public int postCount() {
        return Utils.exists(Posts) ? Posts.size() : 0;
    }
}
