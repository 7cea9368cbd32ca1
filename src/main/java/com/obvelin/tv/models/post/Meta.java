/*
 * Holds one key/value metadata entry of a post as mapped from JSON. Its getters fall back to empty
 * strings, and the Role text is parsed into RoleType.
 */
package com.obvelin.tv.models.post;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;

public class Meta implements Serializable {

    @SerializedName("Title")
    public String Title;

    @SerializedName("Display")
    public String Display;

    @SerializedName("Value")
    public String Value;

    @SerializedName("Role")
    public String Role;


    @SerializedName("Order")
    public int Order;

    @SerializedName("Key")
    public String Key;

    @SerializedName("Icon")
    public String Icon;

    @SerializedName("Codes")
    public String Codes;



    /**
     * Prefers Title, then Display, then an empty string, so the result is never null.
     */
    public String getTitle() {
        return Utils.exists(Title) ? Title :
                Utils.exists(Display) ?  Display : "";

    }

    public String getValue() {
        return Utils.exists(Value) ? Value : "";

    }

    public enum RoleType {
        Link, Display, Icon, YouTube, Map
    }

    /**
     * A missing Role, or any role text not listed, maps to Display. Matching lowercases the role
     * first, so "YouTube" and "youtube" both give YouTube.
     */
    public RoleType getRoleType() {
        if (!Utils.exists(Role)) {

            return RoleType.Display;
        }
        else {

            switch (Role.toLowerCase()) {

                case "link":
                    return RoleType.Link;
                case "icon":
                    return RoleType.Icon;
                case "youtube":
                    return RoleType.YouTube;
                case "map":
                    return RoleType.Map;
                    default:
                        return RoleType.Display;
            }
        }
    }
}
