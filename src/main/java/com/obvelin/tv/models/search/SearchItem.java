/*
 * Plain holder for one search result's action, title, URLs, post id and date.
 */
package com.obvelin.tv.models.search;

public class SearchItem {
    public String Action;
    public String Title;
    public String APIUrl;
    public String ImageUrl;
    public String PostId;
    public String Date;
    public boolean isPostDetails;
}
