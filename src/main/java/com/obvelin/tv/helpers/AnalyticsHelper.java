/*
 * Sends events to Firebase Analytics through one lazily created instance. Post list and post
 * detail views go through GoogleTracking, which adds a content-group parameter, the screen name
 * and the value of MyApp.getAndroidId(). Ad events go through TrackAds, where the sign of the code
 * picks the event name. Other events take a map of string or int parameters. Every sender first
 * calls getInstance, which creates the instance if needed.
 */
package com.obvelin.tv.helpers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.models.settings.AnalyticsSettings;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    /**
     * Created on the first getInstance call and reused from then on.
     */
    private static FirebaseAnalytics firebaseAnalyticsInstance;
    private static String TRACK_AUDIO_LIVE = "audio_live_stream";
    private static String TRACK_ADS = "OctipulseAds";
    private static String TRACK_ADS_FAIL = "OctipulseAds_Fail";
    private static String TRACK_APP_RATING = "app_rating";
    private static String TRACK_MEDIA_CLICK = "click_media";
    private static String ADS_ID = "id";
    private static String ADS_TYPE = "type";
    private static String ADS_FAIL_Code = "error_code";

    /**
     * Always returns true. Callers use it as a guard whose real effect is creating the instance on
     * first use.
     */
    public static boolean getInstance() {
        if (firebaseAnalyticsInstance == null) {
            firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(MyApp.getSharedContext());
        }
        return true;
    }

    public static void TrackPostsIndex(AnalyticsSettings ds, String postTitle) {
        GoogleTracking(ds, postTitle, null, FirebaseAnalytics.Event.VIEW_ITEM_LIST);
    }

    /**
     * The parameter key is "contentGroup" joined with ds.ContentGroup, so a ContentGroup of 2
     * gives the key "contentGroup2". ds is dereferenced, so it must be non-null. "postid" is added
     * only when uid exists, and the "uid" parameter always carries MyApp.getAndroidId(), not the
     * uid argument.
     */
    public static void GoogleTracking(AnalyticsSettings ds, String postTitle, String uid, String type) {
        if (getInstance()) {
            Bundle bundle = new Bundle();
            bundle.putString("contentGroup" + ds.ContentGroup, ds.SourceSpec);

            bundle.putString("ScreenName", postTitle);
            if (Utils.exists(uid)) {
                bundle.putString("postid", uid);
            }
            bundle.putString("uid", MyApp.getAndroidId());
            firebaseAnalyticsInstance.logEvent(type, bundle);
        }
    }

    public static void TrackAds(OctipulseAd ad, int code) {
        if (ad != null) {
            // Prefers the trimmed ad unit id and falls back to mediaUrl when the trimmed id is
            // empty. adId must be non-null, since trim() is called on it.
            String id = Utils.exists(ad.adId.trim()) ? ad.adId.trim() : ad.mediaUrl;
            TrackAds(id, ad.getType().name(), code);
        }
    }

    /**
     * The event is dropped when the ad unit or type is missing. For example, code -1 logs
     * "OctipulseAds" with only id and type, while code 3 logs "OctipulseAds_Fail" with error_code
     * 3.
     */
    public static void TrackAds(String adUnit, String adType, int code) {
        if (getInstance() && Utils.exists(adUnit) && Utils.exists(adType)) {
            Bundle bundle = new Bundle();
            bundle.putString(ADS_ID, adUnit);
            bundle.putString(ADS_TYPE, adType);

            if (code >= 0) {
                bundle.putInt(ADS_FAIL_Code, code);
            }
            String name = code < 0 ? TRACK_ADS : TRACK_ADS_FAIL;
            firebaseAnalyticsInstance.logEvent(name, bundle);
        }
    }

    /**
     * Logs an event named app_rating whose single int parameter has that same name.
     */
    public static void TrackAppLike(int rating) {
        Map<String, Integer> values = new HashMap<>();
        values.put(TRACK_APP_RATING, rating);
        TrackEventInt(TRACK_APP_RATING, values);
    }

    /**
     * Every entry is copied as a string parameter. values must be non-null.
     */
    public static void TrackEvent(String event, Map<String, String> values) {
        if (getInstance()) {
            Bundle bundle = new Bundle();
            for (String key : values.keySet()) {
                bundle.putString(key, values.get(key));
            }
            firebaseAnalyticsInstance.logEvent(event, bundle);
        }
    }

    /**
     * A null Integer in the map fails when unboxed for putInt and throws NullPointerException.
     */
    public static void TrackEventInt(String event, Map<String, Integer> values) {
        if (getInstance()) {
            Bundle bundle = new Bundle();
            for (String key : values.keySet()) {
                bundle.putInt(key, values.get(key));
            }
            firebaseAnalyticsInstance.logEvent(event, bundle);
        }
    }

    public static void TrackPostDetails(AnalyticsSettings ds, String postTitle, String uid) {
        GoogleTracking(ds, postTitle, uid, FirebaseAnalytics.Event.VIEW_ITEM);
    }

    /**
     * Parameter keys are fixed here, and galleryName is sent as "placement".
     */
    public static void TrackMediaClick(String mediaType, String mediaUrl, String galleryName, String postTitle, String postId) {
        Map<String, String> values = new HashMap<>();
        values.put("media_type", mediaType);
        values.put("url", mediaUrl);
        values.put("post_title", postTitle);
        values.put("placement", galleryName);
        values.put("postid", postId);
        TrackEvent(TRACK_MEDIA_CLICK, values);
    }
}
