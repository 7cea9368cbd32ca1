package com.obvelin.tv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.newsportal.distribution";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "newsportal";
    public static final int VERSION_CODE = 117;
    public static final String VERSION_NAME = "3.1.6";
    public static final String api_url = "https://api-primary.newsportal.example/v3/";
    public static final String api_url_alt = "https://api.newsportal.example/v3/";
    public static final String host = "https://newsportal.example/";
    public static final String youtube_api_key = "ENTER_YOUR_YOUTUBE_API_KEY_HERE";
    public static final String tracking_url = "https://track.newsportal.example/TrackView/";
}
