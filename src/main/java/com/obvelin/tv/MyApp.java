/*
 * Sets up the application and holds static helpers for the rest of the app. onCreate runs once per
 * process before any activity. It initialises Fresco, the APNG loader, FontAwesome icons and
 * Adjust, and registers callbacks that pass each resume and pause to Adjust. The shared static
 * state is the instance from getSharedContext, the API base URL, and ACTIVITY, which
 * CustomBaseActivity sets. shareContent and loadPage need ACTIVITY to be set, and helpers that use
 * getSharedContext need onCreate to have run.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ShareCompat;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.github.sahasbhop.apngview.ApngImageLoader;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Application that initialises Fresco, icons and Adjust tracking
 */

public class MyApp extends MultiDexApplication {
    /**
     * CustomBaseActivity writes this in onCreate and onResume, so it holds the most recently
     * created or resumed such activity. loadPage and shareContent use it as their launch context.
     */
    public static Activity ACTIVITY;
    public static String API_BASE = "";
    /**
     * Assigned in onCreate and null before that, so helpers that dereference getSharedContext must
     * run afterwards.
     */
    private static MyApp instance;

    public static MyApp getSharedContext() {
        return instance;
    }

    public static String getBaseAPIEndpoint (){
        // A null or whitespace-only value is replaced by the alternate URL, so callers never get
        // an empty base.
        if(API_BASE == null || API_BASE.trim().isEmpty()) {
            API_BASE = BuildConfig.api_url_alt;
        }

        return API_BASE;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance  = this;



        Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                        .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setDownsampleEnabled(true)
                        .build());

        API_BASE = BuildConfig.api_url_alt;

        ApngImageLoader.getInstance().init(getApplicationContext());

        Iconify.with(new FontAwesomeModule());
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production");
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);

        Adjust.onCreate(config);
        // Registered at the application level, so every activity in the process reports resume and
        // pause, whatever its base class.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    }

    public static int getAppVersion() {
        try {
            return getSharedContext().getPackageManager().getPackageInfo(getSharedContext().getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // -1 marks a failed lookup of the app's own package.
            return -1;
        }
    }

    public static String getAndroidId() {
        try {
            // Any failure, including a missing shared context, yields null instead of an
            // exception.
            return Settings.Secure.getString(MyApp.getSharedContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Maps a Font Awesome class string to the id of a string resource named fa_*. It returns -1
     * for empty input or an exception, and getIdentifier's 0 for an unknown name. For example,
     * "far fa-arrow-left" becomes "fa-arrow-left", then "fa_arrow-left", then "fa_arrow_left", and
     * "home" becomes "fa_home".
     */
    public static int getIconResId(String icon) {
        if(!Utils.exists(icon))
            return -1;
        int iconId = -1;
        try {
            //remove the prefix "far" from any font icons
            if (icon.startsWith("far "))
                icon = icon.replace("far ", "");

            if (icon.startsWith("fas "))
                icon = icon.replace("fas ", "");

            //We have our resource string as "fa_"

            if (icon.startsWith("fa-"))
                icon = icon.replace("fa-", "fa_");
            else if (!icon.startsWith("fa_"))
                icon = "fa_" + icon;

            //Resource identifier cannot contain hypens. So replacing it with _
            icon = icon.replaceAll("-", "_");
            // Trimming runs last, so leading spaces have already made the prefix checks above
            // miss.
            icon = icon.trim();

            iconId = getSharedContext().getResources().getIdentifier(icon, "string", getSharedContext().getPackageName());

        } catch (Exception ignored) {
        }

        return iconId;
    }

    public static void shareContent(Context context, String title, String url){
        // The text is the title, then the URL on its own line. A missing title leaves a newline
        // plus the URL, and a missing URL leaves just the title.
        Intent intent = ShareCompat.IntentBuilder.from(ACTIVITY)
                .setType("text/plain")
                .setText((Utils.exists(title) ? title : "") + (Utils.exists(url) ? "\n" + url : ""))
                .getIntent();

        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_via)));

        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("url", url);

        // This fires once the chooser is shown, so it records the share prompt, not whether a
        // share completed.
        AnalyticsHelper.TrackEvent("share", params);
    }

    /**
     * The overloads fill in defaults down the chain: type "", index 0, media null. The
     * Utils.exists checks then skip the empty type and the null media.
     */
    public static void loadPage(String screenName, String url, String initial_style)
    {
        loadPage(screenName, url, initial_style, "");
    }

    public static void loadPage(String screenName, String url, String initial_style, String type)
    {
        loadPage(screenName, url, initial_style, type, 0);
    }

    public static void loadPage(String screenName, String url, String initial_style, String type, int index)
    {
        loadPage(screenName, url, initial_style, type, index, null);
    }

    public static void loadPage(String screenName, String url, String initial_style, String type, int index, ArrayList<YouTubeItem> mediaItems)
    {
        // If MainActivity is in front, it navigates in place to a synthetic menu item. Otherwise a
        // new MainActivity is started, with the same values passed as extras.
        if(ACTIVITY instanceof MainActivity) {
            NavigationMenuItem menuItem = new NavigationMenuItem();
            menuItem.Title = screenName;
            menuItem.Url = url;
            menuItem.Style = initial_style;
            if (Utils.exists(type))
                menuItem.Type = type;
            if (Utils.exists(mediaItems))
                menuItem.Media = mediaItems;
            menuItem.Index = index;
            ((MainActivity) ACTIVITY).NavigateToMenuItem(menuItem, true);
        }
        else
        {
            Intent mainIntent = new Intent(ACTIVITY, MainActivity.class);
            mainIntent.putExtra("loadDefaultItem", false);
            mainIntent.putExtra("url", url);
            mainIntent.putExtra("screenName", screenName);
            mainIntent.putExtra("initial_style", initial_style);
            if (Utils.exists(type))
                mainIntent.putExtra("type", type);
            if (Utils.exists(mediaItems))
                mainIntent.putExtra("media", mediaItems);
            mainIntent.putExtra("index", index);
            ACTIVITY.startActivity(mainIntent);
            // Closes this activity and those below it with the same affinity, so the started
            // MainActivity takes over the task.
            ACTIVITY.finishAffinity();
        }
    }
}
