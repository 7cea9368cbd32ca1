package com.obvelin.tv.models;

/**
 * One cached API response, as read by DatabaseHelper.getFromCache.
 */
public class CacheItem {
    public String value;

    public CacheItem(String value) {
        this.value = value;
    }
}
