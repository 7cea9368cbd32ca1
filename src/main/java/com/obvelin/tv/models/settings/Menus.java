/*
 * Maps the three menu lists from the JSON keys m-main-android, m-top and m-full onto named fields.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class Menus {
    @SerializedName(value = "m-main-android")
    public List<NavigationMenuItem> MainMenu;
    @SerializedName(value = "m-top")
    public List<NavigationMenuItem> TopMenu;
    @SerializedName(value = "m-full")
    public List<NavigationMenuItem> FullMenu;
}
