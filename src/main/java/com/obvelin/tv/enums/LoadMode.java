package com.obvelin.tv.enums;

/**
 * How ApiHelper.LoadData uses its cache: ONLY_CACHE delivers the cached copy at once, the others
 * use it only as a fallback; CACHE_AND_STORE_WEB skips delivering fresh data equal to the cache.
 */
public enum LoadMode {
    ONLY_CACHE,
    ONLY_WEB,
    CACHE_AND_STORE_WEB
}
