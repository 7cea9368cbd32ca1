/*
 * Describes one navigation menu entry, possibly with nested sub-menus, and derives its behaviour
 * from string fields. parseTarget turns the Target text into a TargetEnum, and the is checks
 * classify the entry by substrings of Url, by Icon, or by target and Type.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class NavigationMenuItem implements Serializable {

    public String Title;
    public String Url;
    public int Order;
    public String Icon;
    public String Type;
    public String Parent;
    public List<NavigationMenuItem> SubMenus;
    public boolean isParent = false;
    public boolean isMainView = false;
    public boolean IsSpecial;
    public String Style;
    public int Index;
    @SerializedName(value = "Target")
    public String target;
    public ArrayList<YouTubeItem> Media;

    public NavigationMenuItem() {
    }

    public NavigationMenuItem(String title, String url, int order, String icon) {
        Title = title;
        Url = url;
        Order = order;
        Icon = icon;
    }

    /**
     * Matching ignores case, so "Details" and "details" map alike; a missing target and any
     * unlisted value both give Page.
     */
    public TargetEnum parseTarget() {
        if (!Utils.exists(target)) {
            return TargetEnum.Page;
        }

        switch (target.toLowerCase()) {
            case "details":
                return TargetEnum.Details;
            case "web":
                return TargetEnum.Web;
            case "player":
                return TargetEnum.Player;
            case "youtube":
                return TargetEnum.YouTube;
            case "playlist":
                return TargetEnum.Playlist;
            case "playliststream":
                return TargetEnum.PlaylistStream;
            default:
                return TargetEnum.Page;
        }
    }

    /**
     * This is a case-sensitive substring test: a Url such as "/api/posts/12" counts as posts,
     * while "/api/Posts" does not.
     */
    public boolean isPosts() {
        return Url != null && Url.contains("posts");
    }

    public boolean isSettings() {
        return Url != null && Url.contains("settings");
    }

    public boolean isSearch() {
        return Url != null && Url.contains("search");
    }

    public boolean isHome() {
        return Utils.exists(Icon) && Icon.equalsIgnoreCase("home");
    }

    /**
     * The m-full substring is the same key Menus uses for its FullMenu list.
     */
    public boolean isFullMenu() {
        return Url != null && Url.contains("m-full");
    }

    /**
     * True when target is exactly "playlist", or Type is "playlist", "audio" or "video", ignoring
     * case; a target of "playliststream" alone does not qualify.
     */
    public boolean isPlaylist() {
        return Utils.exists(target) && target.equalsIgnoreCase("playlist") ||
                (Utils.exists(Type) && Type.equalsIgnoreCase("playlist") ||
                        (Utils.exists(Type) && Type.equalsIgnoreCase("audio") ||
                                (Utils.exists(Type) && Type.equalsIgnoreCase("video"))));
    }

    /**
     * Looks only at the argument, not at this item, and is true just for order 1.
     */
    public boolean isAlMobawwab(int order) {
        return order == 1;
    }

    public enum TargetEnum {
        Page,
        Details,
        Web,
        Player,
        YouTube,
        Playlist,
        PlaylistStream
    }
}
