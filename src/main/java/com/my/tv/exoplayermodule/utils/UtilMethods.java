package com.my.tv.exoplayermodule.utils;

import android.util.Log;

import java.util.Locale;

public class UtilMethods {

    public static void LogMethod(String tag, String text) {
        Log.d(tag, String.valueOf(text));
    }

    /**
     * Player time label: "mm:ss" under an hour, "h:mm:ss" from an hour on, e.g. 65000 gives
     * "01:05" and 3725000 gives "1:02:05". A negative time (duration still unknown) reads as 0.
     */
    public static String convertMiliToTime(long milliseconds) {
        long seconds = Math.max(milliseconds, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
