package com.obvelin.tv.models.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of search results; nextURL is the endpoint of the following page, absent on the last.
 */
public class SearchResult {
    public List<SearchItem> SearchItems;
    @SerializedName(value = "NextURL")
    public String nextURL;
}
