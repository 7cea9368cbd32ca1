package com.my.tv.exoplayermodule.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ExoPlayer AdsLoader for one ad tag. It asks the IMA SDK for the tag's ads when an AdsMediaSource
 * starts. The SDK draws the ads itself in the ad view group, so the content gets an ad playback
 * state without ad groups: content plays at once, and is paused while the SDK asks for it. Every
 * outcome reaches the callbacks added with addCallback.
 */
public final class ImaAdsLoader implements AdsLoader, AdErrorEvent.AdErrorListener,
        com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

    final Uri adTagUri;
    private final Context context;
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();
    private Player player;
    private AdsManager adsManager;

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.context = context;
        this.adTagUri = adTagUri;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        stopAds();
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        // The content is ready to play before the SDK answers; ads are shown over it.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        AdDisplayContainer container = factory.createAdDisplayContainer();
        container.setAdContainer(adViewProvider.getAdViewGroup());
        com.google.ads.interactivemedia.v3.api.AdsLoader loader =
                factory.createAdsLoader(context, factory.createImaSdkSettings());
        loader.addAdErrorListener(this);
        loader.addAdsLoadedListener(this);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(adTagUri.toString());
        request.setAdDisplayContainer(container);
        loader.requestAds(request);
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        stopAds();
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
        // No ad group is ever handed to ExoPlayer, so no ad media is prepared.
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        // No ad, or a failed one: the content goes on, resumed if an ad had paused it.
        if (adsManager != null && player != null)
            player.setPlayWhenReady(true);
        stopAds();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks)
            callback.onError();
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init(ImaSdkFactory.getInstance().createAdsRenderingSettings());
    }

    @Override
    public void onAdEvent(AdEvent event) {
        for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
            switch (event.getType()) {
                case LOADED:
                    callback.onLoaded();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                case STARTED:
                    callback.onPlay();
                    break;
                case PAUSED:
                    callback.onPause();
                    break;
                case RESUMED:
                    callback.onResume();
                    break;
                case CONTENT_RESUME_REQUESTED:
                    callback.onEnded();
                    break;
                default:
                    break;
            }
        }
        if (event.getType() == AdEvent.AdEventType.LOADED && adsManager != null) {
            adsManager.start();
        } else if (event.getType() == AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED && player != null) {
            player.setPlayWhenReady(false);
        } else if (event.getType() == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED && player != null) {
            player.setPlayWhenReady(true);
        } else if (event.getType() == AdEvent.AdEventType.ALL_ADS_COMPLETED) {
            stopAds();
        }
    }

    private void stopAds() {
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
    }
}
