// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served by Maven Central; its
// host, the YouTube app, is not here). initialize reports, on the main thread, a simple player that
// keeps the loaded video id and playing state and tells the state listener loading -> loaded -> started.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    static class Player implements YouTubePlayer {
        String videoId;
        boolean playing;
        boolean released;
        boolean showFullscreenButton = true;
        PlayerStateChangeListener stateListener;

        private void check() {
            if (released)
                throw new IllegalStateException("This YouTubePlayer has been released");
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            check();
            showFullscreenButton = show;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            check();
            stateListener = listener;
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            check();
            this.videoId = videoId;
            playing = false;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
            playing = true;
            if (stateListener != null)
                stateListener.onVideoStarted();
        }

        @Override
        public void pause() {
            check();
            playing = false;
        }

        @Override
        public boolean isPlaying() {
            check();
            return playing;
        }

        @Override
        public void release() {
            playing = false;
            released = true;
        }
    }
}
