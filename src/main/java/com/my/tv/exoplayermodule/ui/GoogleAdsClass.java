/*
 * Requests video ads for an ad tag URL through the IMA SDK and lets the SDK render them inside a
 * container inflated from a layout, reporting progress to an OnAdsDisplayListener. onFinishInflate
 * calls init, which sets the container that requestAds hands to the SDK, so requestAds must come
 * after inflation. requestAds builds a loader and sends the request. AdsLoadedListener receives
 * the ads manager, stores it, attaches error and event listeners and initialises it, and the
 * LOADED event starts it. The SDK's request to pause content becomes onPlay, and its request to
 * resume content, or any loader or manager error, becomes onStop.
 */
package com.my.tv.exoplayermodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.my.tv.exoplayermodule.R;
import com.my.tv.exoplayermodule.utils.UtilMethods;

public class GoogleAdsClass extends RelativeLayout {
    private Context mContext;
    /**
     * Set by init from the inflated layout. requestAds gives it to each new display container as
     * the place the SDK draws ads.
     */
    private ViewGroup mAdUiContainer;
    private VideoAdPlayer mVideoAdPlayer;
    private AdDisplayContainer mAdDisplayContainer;
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    /**
     * Read when each SDK event arrives, so events from any earlier loader or manager reach the
     * listener stored by the latest requestAds.
     */
    private OnAdsDisplayListener mOnAdsDisplayListener;
    /**
     * Visible from the layout until an ads manager arrives or an ad starts; nothing here shows it
     * again.
     */
    private ProgressBar mProgressBar;

    public GoogleAdsClass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public GoogleAdsClass(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GoogleAdsClass(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void init(){
        // Inflated without attaching and added with addView below, so the layout root becomes this
        // view's child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.player_custom_ad_surface_ima,this,false);
        mAdUiContainer = view.findViewById(R.id.adUiContainer);
        mProgressBar = view.findViewById(R.id.progressBar1);
        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                UtilMethods.LogMethod("video1234_", "playAd");
            }

            @Override
            public void loadAd(String url) {
                UtilMethods.LogMethod("video1234_", "loadAd");
            }

            @Override
            public void stopAd() {
                UtilMethods.LogMethod("video1234_", "stopAd");
            }

            @Override
            public void pauseAd() {
                UtilMethods.LogMethod("video1234_", "pauseAd");
            }

            @Override
            public void resumeAd() {

            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {

            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                return null;
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {

            }
        };

        addView(view);
        setKeepScreenOn(true);
    }
    /**
     * Each call destroys the previous ads manager, builds a fresh display container and ads loader
     * and replaces the listener. Only the most recent listener is notified.
     */
    public void requestAds(String adTagUrl, OnAdsDisplayListener onAdsDisplayListener) {
        this.mOnAdsDisplayListener = onAdsDisplayListener;
        UtilMethods.LogMethod("video1234_" +"adTagUrl", String.valueOf(adTagUrl));
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
        // Both the settings and the factory come from the same ImaSdkFactory singleton.
        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        mSdkFactory = ImaSdkFactory.getInstance();

        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setAdContainer(mAdUiContainer);

        // A new loader is made on each call. The listeners added to it report through the listener
        // field, not through a captured reference.
        mAdsLoader = mSdkFactory.createAdsLoader(mContext, imaSdkSettings);
        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                UtilMethods.LogMethod("video1234_onAdError" , "onAdError");
                UtilMethods.LogMethod("video1234_onAdError" , String.valueOf(adErrorEvent.getError().getMessage()));
                // A failed request reports onStop, the same signal as the end of the ads.
                if (mOnAdsDisplayListener != null){
                    mOnAdsDisplayListener.onStop();
                }
            }
        });
        mAdsLoader.addAdsLoadedListener(new AdsLoadedListener());

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdDisplayContainer(mAdDisplayContainer);
        request.setAdTagUrl(adTagUrl);
        // Asynchronous: on success the outcome arrives at AdsLoadedListener, and on failure at the
        // error listener above.
        mAdsLoader.requestAds(request);
    }
    /**
     * Receives the ads manager built for a request sent by requestAds.
     */
    private class AdsLoadedListener implements AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            UtilMethods.LogMethod("video1234_onAdsManagerLoaded" , "onAdsManagerLoaded");
            // Replaces any earlier manager with the one for this request. The listeners below act
            // on their own manager, which a later request may have replaced in the field.
            final AdsManager adsManager = adsManagerLoadedEvent.getAdsManager();
            mAdsManager = adsManager;
            mProgressBar.setVisibility(View.GONE);
            // Errors during ad playback end the ads for the caller in the same way a failed
            // request does.
            mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    if (mOnAdsDisplayListener != null){
                        mOnAdsDisplayListener.onStop();
                    }
                }
            });

            mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    switch (adEvent.getType()) {
                        case LOADED:
                            UtilMethods.LogMethod("video1234_LOADED" , "LOADED");
                            // Starts the manager captured for this request, not whatever the field
                            // holds by now.
                            adsManager.start();
                            break;
                        // The SDK pausing content means an ad is about to show, and this is
                        // reported as onPlay.
                        case CONTENT_PAUSE_REQUESTED:
                            UtilMethods.LogMethod("video1234_CONTENT_PAUSE_REQUESTED" , "CONTENT_PAUSE_REQUESTED");
                            if (mOnAdsDisplayListener != null){
                                mOnAdsDisplayListener.onPlay();
                            }
                            break;
                        // Content resuming means the ad break is over, and this is reported as
                        // onStop.
                        case CONTENT_RESUME_REQUESTED:
                            UtilMethods.LogMethod("video1234_CONTENT_RESUME_REQUESTED" , "CONTENT_RESUME_REQUESTED");
                            if (mOnAdsDisplayListener != null){
                                mOnAdsDisplayListener.onStop();
                            }
                            break;
                        case ALL_ADS_COMPLETED:
                            // Destroyed once every ad has finished, unless a later request has
                            // already replaced and destroyed it. Nulling it lets the check skip
                            // any later event that reaches this case.
                            if (mAdsManager == adsManager) {
                                mAdsManager.destroy();
                                mAdsManager = null;
                            }
                            break;
                        case STARTED:
                            UtilMethods.LogMethod("video1234_STARTED" , "STARTED");
                            // The spinner is hidden both here and when the manager loads,
                            // whichever comes first.
                            mProgressBar.setVisibility(View.GONE);
                            break;
                        case PAUSED:
                            UtilMethods.LogMethod("video1234_PAUSED" , "PAUSED");
                            break;
                        case RESUMED:
                            UtilMethods.LogMethod("video1234_RESUMED" , "RESUMED");
                            break;
                        default:
                            break;
                    }
                }
            });

            AdsRenderingSettings adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
            // Lets the SDK load upcoming ads ahead of their playback.
            adsRenderingSettings.setEnablePreloading(true);

            // init starts loading the ads, and the LOADED event that follows is what calls start.
            mAdsManager.init(adsRenderingSettings);

        }
    }
    public interface OnAdsDisplayListener{
        /**
         * onPlay fires when an ad break begins and content should pause. onStop fires when content
         * may resume, either after the ads or on any error.
         */
        void onPlay();
        void onStop();
    }
}
