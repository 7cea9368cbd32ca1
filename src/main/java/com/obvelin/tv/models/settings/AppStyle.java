/*
 * Maps the JSON key LoadMorePosition onto the loadMore string.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AppStyle {

    @SerializedName(value = "LoadMorePosition")
    public String loadMore;
}
