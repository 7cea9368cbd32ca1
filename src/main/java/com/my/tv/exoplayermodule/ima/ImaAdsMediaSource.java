/*
 * Adapts an ImaAdsLoader to the MediaSource interface by building an AdsMediaSource around the
 * given content source and passing each playback lifecycle call to it unchanged. The loader's ad
 * tag URI identifies the ads, and ad media is built through a DefaultMediaSourceFactory over the
 * supplied data source factory. The ad UI is drawn in the given view group. An event listener
 * reaches the inner source only through the six-argument constructor, because the add and remove
 * listener methods here do nothing.
 */
package com.my.tv.exoplayermodule.ima;

import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

@Deprecated
public final class ImaAdsMediaSource implements MediaSource {

  /**
   * Receives every lifecycle call from the methods below; it is created once in the constructor
   * and never replaced.
   */
  private final AdsMediaSource adsMediaSource;

  public ImaAdsMediaSource(
      MediaSource contentMediaSource,
      DataSource.Factory dataSourceFactory,
      ImaAdsLoader imaAdsLoader,
      ViewGroup adUiViewGroup) {
    // With a null handler, the constructor below registers no listener on the inner source.
    this(contentMediaSource, dataSourceFactory, imaAdsLoader, adUiViewGroup, null, null);
  }

  public ImaAdsMediaSource(
      MediaSource contentMediaSource,
      DataSource.Factory dataSourceFactory,
      ImaAdsLoader imaAdsLoader,
      ViewGroup adUiViewGroup,
      Handler eventHandler,
      MediaSourceEventListener eventListener) {
    // The same ad tag URI serves as the DataSpec the ads are loaded from and as the ads
    // identifier. The view group is handed over through a lambda that returns it on each call.
    adsMediaSource = new AdsMediaSource(
        contentMediaSource,
        new DataSpec(imaAdsLoader.adTagUri),
        imaAdsLoader.adTagUri,
        new DefaultMediaSourceFactory(dataSourceFactory),
        imaAdsLoader,
        () -> adUiViewGroup);
    if (eventHandler != null) adsMediaSource.addEventListener(eventHandler, eventListener);
  }

  @Override
  public void prepareSource(MediaSourceCaller caller, TransferListener mediaTransferListener) {
    adsMediaSource.prepareSource(caller, mediaTransferListener);
  }

  @Override
  public void maybeThrowSourceInfoRefreshError() throws IOException {
    adsMediaSource.maybeThrowSourceInfoRefreshError();
  }

  @Override
  public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
    return adsMediaSource.createPeriod(id, allocator, startPositionUs);
  }

  @Override
  public void releasePeriod(MediaPeriod mediaPeriod) {
    adsMediaSource.releasePeriod(mediaPeriod);
  }

  @Override
  public void releaseSource(MediaSourceCaller caller) {
    adsMediaSource.releaseSource(caller);
  }

  @Override
  public void enable(MediaSourceCaller caller) {
    adsMediaSource.enable(caller);
  }

  @Override
  public void disable(MediaSourceCaller caller) {
    adsMediaSource.disable(caller);
  }

  @Override
  public MediaItem getMediaItem() {
    return adsMediaSource.getMediaItem();
  }

  /**
   * Listeners added after construction are not passed to the inner source, so they receive no
   * events from it.
   */
  @Override
  public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    // Do nothing.
  }

  @Override
  public void removeEventListener(MediaSourceEventListener eventListener) {
    // Do nothing.
  }

  @Override
  public void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener) {
    // Do nothing.
  }

  @Override
  public void removeDrmEventListener(DrmSessionEventListener eventListener) {
    // Do nothing.
  }

}
