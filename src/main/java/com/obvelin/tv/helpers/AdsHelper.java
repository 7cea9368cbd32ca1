/*
 * Picks an ad from the settings models and shows it, either as a banner added to a given layout or
 * as a full-screen interstitial. The list form of handleAd shuffles the list and passes its first
 * entry to the single form, which branches on the ad's type. Banners are built by loadBanner.
 * Interstitials go through loadAdmobInterstitial, which is gated by a shared static call counter
 * and the configured frequency. handleAd then wraps that ad's listener so the ad shows as soon as
 * it has loaded. Results go to AnalyticsHelper.TrackAds, where -1 marks a non-failure event and 0
 * or more is an SDK error code.
 */
package com.obvelin.tv.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.util.Collections;
import java.util.List;

public class AdsHelper {

    /**
     * Counts every call to loadAdmobInterstitial for the whole process and is never reset. With a
     * frequency of 3, only calls 3, 6, 9 and so on create an ad.
     */
    private static int interstitialModulo = 0;

    /**
     * Turns a "WxH" string into an SDK size. Input that Utils.exists rejects gives BANNER. Any
     * text not listed, such as "300X250" with a capital X, falls to SMART_BANNER.
     */
    private static AdSize parseAdSize(String adSize) {
        if (Utils.exists(adSize)) {
            switch (adSize) {
                case "320x50":
                    return AdSize.BANNER;
                case "320x100":
                    return AdSize.LARGE_BANNER;
                case "300x250":
                    return AdSize.MEDIUM_RECTANGLE;
                case "468x60":
                    return AdSize.FULL_BANNER;
                case "728x90":
                    return AdSize.LEADERBOARD;
                default:
                    return AdSize.SMART_BANNER;
            }
        }
        return AdSize.BANNER;
    }

    private static void loadBanner(String admobBannerAdId, String admobAdBannerSize, Context mContext, final ViewGroup placeholder) {
        loadBanner(admobBannerAdId, parseAdSize(admobAdBannerSize), mContext, placeholder);
    }

    /**
     * Each call creates a new AdView and appends it to the placeholder, so calling it twice with
     * the same layout stacks two banners. The request starts before the view is attached.
     */
    private static void loadBanner(final String adId, final AdSize adSize, Context mContext, final ViewGroup placeholder) {
        AdView mAdView = new AdView(mContext);
        mAdView.setAdUnitId(adId);
        mAdView.setAdSize(adSize);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int code) {
                String error = parseCode(code);
                // The SDK error code is 0 or more, so AnalyticsHelper logs this under its failure
                // event with error_code set.
                AnalyticsHelper.TrackAds(adId, adSize.toString(), code);
            }

            @Override
            public void onAdOpened() {
                // Opens are logged with -1, which AnalyticsHelper treats as a non-failure.
                // Successful banner loads are not logged at all.
                AnalyticsHelper.TrackAds(adId, adSize.toString(), -1);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
        placeholder.addView(mAdView);
    }

    /**
     * Returns true whenever the activity and ad are non-null, even when nothing is shown. That
     * covers an interstitial skipped by the frequency counter, a banner with a null layout, and
     * any other type.
     */
    public static boolean handleAd(final Activity mContext, final OctipulseAd ad, final ViewGroup adLayout) {
        if (mContext != null && ad != null) {
            switch (ad.getType()) {
                case INTERSTITIAL:
                    // Shown as soon as it has loaded, as a banner is.
                    final InterstitialAd interstitial = loadAdmobInterstitial(ad);
                    if (interstitial != null) {
                        // setAdListener replaces the listener set in loadAdmobInterstitial, so
                        // that listener is kept and called by hand. Only onAdLoaded and
                        // onAdFailedToLoad are forwarded to it.
                        final AdListener loading = interstitial.getAdListener();
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                loading.onAdLoaded();
                                interstitial.show();
                            }

                            @Override
                            public void onAdFailedToLoad(int code) {
                                loading.onAdFailedToLoad(code);
                            }
                        });
                    }
                    break;
                case BANNER:
                    if (adLayout != null) {
                        loadBanner(ad.adId, ad.adSize, mContext, adLayout);
                    }
                    break;
                default:
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shuffles the caller's own list in place, so the caller sees its order changed. A one-element
     * list is used as is. Returns false when the activity is null or Utils.exists rejects the
     * list.
     */
    public static boolean handleAd(Activity mContext, List<OctipulseAd> ads, LinearLayout adLayout) {
        if (mContext != null && Utils.exists(ads)) {
            if (ads.size() > 1) {
                Collections.shuffle(ads);
            }
            return handleAd(mContext, ads.get(0), adLayout);
        } else {
            return false;
        }
    }

    /**
     * Returns null unless the counter, after being raised, is a multiple of
     * AppSettings.getInterstitialFrequency(). A frequency of zero makes the % throw
     * ArithmeticException. The ad that is returned is already loading and is built on
     * MyApp.ACTIVITY rather than a passed context.
     */
    public static InterstitialAd loadAdmobInterstitial(final OctipulseAd ad) {
        InterstitialAd admobInterstitial = null;
        // The counter is raised before the null check, so a null ad still uses up a turn.
        interstitialModulo++;
        if (ad != null && (interstitialModulo % AppSettings.getInterstitialFrequency()) == 0) {
            admobInterstitial = new InterstitialAd(MyApp.ACTIVITY);
            admobInterstitial.setAdUnitId(ad.adId.trim());
            // The anonymous listener needs an effectively final reference to the ad so it can
            // reload itself on close.
            final InterstitialAd finalAdmobInterstitial = admobInterstitial;
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AnalyticsHelper.TrackAds(ad, -1);
                }

                @Override
                public void onAdClosed() {
                    // Requests a new ad.
                    finalAdmobInterstitial.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdFailedToLoad(int code) {
                    AnalyticsHelper.TrackAds(ad, code);
                }
            });
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }
        return admobInterstitial;
    }

    /**
     * Maps SDK error codes 0 to 3 to text. Any other code gives an empty string.
     */
    private static String parseCode(int code) {
        switch (code) {
            case 0:
                return "Internal Error";
            case 1:
                return "Invalid Request";
            case 2:
                return "Network Error";
            case 3:
                return "No Fill";
            default:
                return "";
        }
    }

}
