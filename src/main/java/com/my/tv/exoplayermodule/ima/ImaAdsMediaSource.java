package com.my.tv.exoplayermodule.ima;

import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Wraps an AdsMediaSource built from the given content source, data source factory, IMA loader and
 * ad UI container. Period creation, period release, source release and error checks all go to it.
 */
@Deprecated
public final class ImaAdsMediaSource implements MediaSource {

  private final AdsMediaSource adsMediaSource;

  public ImaAdsMediaSource(
      MediaSource contentMediaSource,
      DataSource.Factory dataSourceFactory,
      ImaAdsLoader imaAdsLoader,
      ViewGroup adUiViewGroup) {
    // Passes a null handler and listener, so this form reports no ad load events.
    this(contentMediaSource, dataSourceFactory, imaAdsLoader, adUiViewGroup, null, null);
  }

  public ImaAdsMediaSource(
      MediaSource contentMediaSource,
      DataSource.Factory dataSourceFactory,
      ImaAdsLoader imaAdsLoader,
      ViewGroup adUiViewGroup,
      Handler eventHandler,
      AdsMediaSource.EventListener eventListener) {
    // Every argument goes straight to AdsMediaSource. This class adds no state of its own.
    adsMediaSource = new AdsMediaSource(
        contentMediaSource,
        dataSourceFactory,
        imaAdsLoader,
        adUiViewGroup,
        eventHandler,
        eventListener);
  }

  @Override
  public void prepareSource(
      ExoPlayer player, boolean isTopLevelSource, SourceInfoRefreshListener listener) {}

  @Override
  public void maybeThrowSourceInfoRefreshError() throws IOException {
    adsMediaSource.maybeThrowSourceInfoRefreshError();
  }

  @Override
  public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator) {
    return adsMediaSource.createPeriod(id, allocator);
  }

  @Override
  public void releasePeriod(MediaPeriod mediaPeriod) {
    adsMediaSource.releasePeriod(mediaPeriod);
  }

  @Override
  public void releaseSource(SourceInfoRefreshListener listener) {
    adsMediaSource.releaseSource(listener);
  }

  @Override
  public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    // Do nothing.
  }

  @Override
  public void removeEventListener(MediaSourceEventListener eventListener) {
    // Do nothing.
  }

}
