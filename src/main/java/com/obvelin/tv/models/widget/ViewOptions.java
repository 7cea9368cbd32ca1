/*
 * Per-widget display options whose action and colorMode strings are mapped to ActionType and
 * ColorType values.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ViewOptions implements Serializable {

    public int count;
    public String colorMode;
    public String url;
    public String coverimage;
    public String itemBackground;
    public String action;
    public String imagelocation;
    public String imageratio;
    public String titlecolor;
    public String titlestyle;
    public String altStyle;
    public String cropsize;
    public boolean hideDate = false;
    public boolean showUpRelative = true;

    /**
     * The action is trimmed and matched against six keywords, ignoring case. A null, non-existent
     * or unknown action falls back to DETAILS, so " Playlist " gives PLAYLIST and "open" gives
     * DETAILS.
     */
    public ActionType getActionType() {
        if (Utils.exists(action)) {
            if (action.trim().equalsIgnoreCase("playlist")) {
                return ActionType.PLAYLIST;
            } else if (action.trim().equalsIgnoreCase("imageviewer")) {
                return ActionType.IMAGEVIEWER;
            } else if (action.trim().equalsIgnoreCase("playpeers")) {
                return ActionType.PLAYPEERS;
            } else if (action.trim().equalsIgnoreCase("playseries")) {
                return ActionType.PLAYSERIES;
            } else if (action.trim().equalsIgnoreCase("detailstab")) {
                return ActionType.DETAILS_TABS;
            } else if (action.trim().equalsIgnoreCase("noaction")) {
                return ActionType.NO_ACTION;
            }
        }

        return ActionType.DETAILS;
    }

    /**
     * Only "dark", in any case, gives Dark; everything else, including no value, gives Light.
     */
    public ColorType getColor() {
        if (Utils.exists(colorMode) && colorMode.equalsIgnoreCase("dark")) {
            return ColorType.Dark;
        } else {
            return ColorType.Light;
        }
    }
}
