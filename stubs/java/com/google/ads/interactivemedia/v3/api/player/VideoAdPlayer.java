// Stand-in for the IMA SDK's VideoAdPlayer in its older form (loadAd(String), the callback without
// ad info), as the app implements and calls it.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    void playAd();

    void loadAd(String url);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int volume);

        void onPause();

        void onLoaded();

        void onResume();

        void onEnded();

        void onError();
    }
}
