package com.obvelin.tv.enums;

/**
 * This enum contains media types supported by
 * the application.
 */
public enum MediaType {
    Image,
    Octivid,
    Stream,
    YouTube,
    DailyMotion,
    mp4,
    Soundcloud,
    WebStream,
    mp3,
    external
}
