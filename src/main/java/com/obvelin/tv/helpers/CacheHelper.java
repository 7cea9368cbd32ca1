/*
 * Keeps app state in one private SharedPreferences file. This covers the settings model stored as
 * Gson JSON, flags for first run, battery request and notifications, per-topic switches, a launch
 * counter and a first-launch time. Each write takes a fresh editor and saves with apply(), which
 * updates the in-memory values at once and writes to disk in the background.
 */
package com.obvelin.tv.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Utils;

public class CacheHelper {

    private static final String FIRST_RUN = "octipulse_first_run";
    private static final String CONFIGS_KEY = "configs_key";
    private static final String PREF_NOTIFICATION = "pushNotificationSettings";
    private static final String TOPIC_PREFIX = "topic_";
    private static final String LAUNCH_COUNT="launch_count";
    private static final String FIRST_LAUNCH_DATE="first_launch_date";
    private static SharedPreferences getPrefs() {
        Context context = MyApp.getSharedContext();
        String name = context.getString(R.string.app_name);
        // The preference file is named after the app_name string, so changing that resource starts
        // from an empty file.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    /**
     * Serializes the whole settings object under one key, replacing the previous copy.
     */
    public static void saveConfig(AppSettings settings) {
        String value = new Gson().toJson(settings);
        getEditor().putString(CONFIGS_KEY, value).apply();
    }

    /**
     * Stored JSON that is missing or fails to parse gives a new default AppSettings.
     */
    public static AppSettings getConfig() {
        String json = getPrefs().getString(CONFIGS_KEY,"");
        if(Utils.exists(json)){
            Gson gson = new Gson();
            try {
               return gson.fromJson(json,AppSettings.class);
            }catch (Exception e){}
        }
        return new AppSettings();
    }

    private static final String BATTERY_REQUEST = "battery_request";

    public static boolean getBatteryRequest() {
        return getPrefs().getBoolean(BATTERY_REQUEST, false);
    }

    public static void saveBatteryRequest(boolean value) {
        getEditor().putBoolean(BATTERY_REQUEST, value).apply();
    }

    public static void saveIsFirstRun(boolean isFirstRun) {
        getEditor().putBoolean(FIRST_RUN, isFirstRun).apply();
    }

    /**
     * Reads true until saveIsFirstRun(false) has been called.
     */
    public static boolean isFirstRun() {
        return getPrefs().getBoolean(FIRST_RUN, true);
    }

    /**
     * Reads, adds one and writes back. Because apply() updates memory at once, the next call sees
     * the new value. A stored 4 becomes 5, and the very first call returns 1.
     */
    public static long incrementLaunchCount() {
        long count = getPrefs().getLong(LAUNCH_COUNT, 0);
        count++;
        getEditor().putLong(LAUNCH_COUNT, count).apply();
        return count;
    }

    public static void saveFirstLaunchDate(long time) {
        getEditor().putLong(FIRST_LAUNCH_DATE, time).apply();
    }

    /**
     * Returns 0 until saveFirstLaunchDate has been called.
     */
    public static long getFirstLaunchDate() {
        return  getPrefs().getLong(FIRST_LAUNCH_DATE, 0);
    }

    /**
     * Each topic has its own key, so "news" is stored as "topic_news". A topic that was never
     * saved reads false.
     */
    public static boolean getTopic(String topic) {
        return getPrefs().getBoolean(TOPIC_PREFIX + topic, false);
    }

    public static void saveTopic(String topic, boolean enabled) {
        getEditor().putBoolean(TOPIC_PREFIX + topic, enabled).apply();
    }

    /**
     * Reads true until some other code writes false under this key.
     */
    public static boolean isNotificationEnabled() {
        return getPrefs().getBoolean(PREF_NOTIFICATION, true);
    }

    public static void enableNotificationEnabled() {
        getEditor().putBoolean(PREF_NOTIFICATION, true).apply();
    }
}
