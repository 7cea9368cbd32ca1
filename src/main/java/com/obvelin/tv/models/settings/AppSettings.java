/*
 * Holds the app configuration, loaded once from CacheHelper into a static field that the static
 * accessors share. Menus, search categories and the interstitial frequency are read through it,
 * with fallbacks when the cached config or a part of it is absent.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class AppSettings {

    private static AppSettings configs;
    @SerializedName(value = "OrganizationInfo")
    public OrganizationInfo aboutUs;
    public List<Meta> SearchCategories;
    public Menus Menus;
    public AppStyle Styling;
    public EngageConfigs EngageConfigs;
    public List<NotificationTopicItem> Topics;
    public int InterstitialFrequency;

    /**
     * Loads lazily; if CacheHelper returns null the field stays null, and the next call tries
     * again.
     */
    public static AppSettings getInstance() {
        if (configs == null) {
            configs = CacheHelper.getConfig();
        }
        return configs;
    }

    public static List<NavigationMenuItem> getTopMenu() {
        return getInstance() != null && getInstance().Menus != null ? getInstance().Menus.TopMenu : null;
    }

    public static int getInterstitialFrequency() {
        // A missing config, or a value of zero or less, falls back to 4.
        return getInstance() != null && getInstance().InterstitialFrequency > 0 ? getInstance().InterstitialFrequency : 4;
    }

    public List<String> searchPrompt() {
        List<String> list = new ArrayList<>();
        if (Utils.exists(SearchCategories)) {
            for (Meta meta : SearchCategories) {
                list.add(meta.Display);
            }
        }

        return list;
    }

    /**
     * Indexes line up with searchPrompt, so display i pairs with codes i; an index past the end
     * gives an empty string.
     */
    public String getSearchTypes(int index) {
        return Utils.exists(SearchCategories) && index < SearchCategories.size() ? SearchCategories.get(index).Codes : "";
    }

}
