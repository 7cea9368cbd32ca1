package com.my.tv.exoplayermodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.OctividPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import es.munix.multidisplaycast.CastManager;

import static com.obvelin.tv.helpers.MediaHelperTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomExoPlayerTest extends AppTestBase {
    private CustomExoPlayer player;

    @After
    public void disconnect() {
        CastManager.getInstance().setDevice(null);
    }

    private String start() {
        String url = root + "media/clip.mp4?v=live";
        Activity screen = Robolectric.buildActivity(OctividPlayer.class, new Intent().putExtra("url", url)).setup().get();
        player = screen.findViewById(R.id.exoPlayer);
        assertEquals(url, playing(player));
        return url;
    }

    private void touch(float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 150, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, 150, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 150, 0));
        idle(600);
    }

    @Test
    public void tapTogglesTheControlsAndSwipesReachTheGestureListener() {
        start();
        touch(100, 100);
        assertTrue(player.mBtnPlayPause.isShown());
        touch(100, 100);
        assertFalse(player.mBtnPlayPause.isShown());

        List<String> swipes = new ArrayList<>();
        player.setOnPlayerGestureListener(new CustomExoPlayer.playerGestureListener() {
            public void onSwipeLeft() {
                swipes.add("left");
            }

            public void onSwipeRight() {
                swipes.add("right");
            }
        });
        touch(200, 20);
        touch(20, 200);
        assertEquals("[left, right]", swipes.toString());
        assertFalse(player.mBtnPlayPause.isShown());
    }

    @Test
    public void aConnectedCastDeviceGetsTheSourceAndThePlayPauseAndSeekControls() {
        String url = start();
        assertFalse(player.mBtnCast.isShown());
        CastManager.Device device = new CastManager.Device("TV");
        CastManager.getInstance().setDevice(device);
        assertEquals(url, device.url);
        assertTrue(device.playing);
        assertFalse(((PlayerView) player.findViewById(R.id.player_surface)).getPlayer().getPlayWhenReady());
        assertTrue(player.mBtnCast.isShown());

        player.mBtnPlayPause.performClick();
        assertFalse(device.playing);
        player.onProgressChanged(null, 700, true);
        assertEquals(700, device.position);
        player.mBtnRewind.performClick();
        assertEquals(0, device.position);
        player.mBtnFastForward.performClick();
        assertEquals(player.duration, device.position);
    }

    @Test
    public void localAdSkipEndsTheAdAndATapOnItOpensItsLink() {
        start();
        CustomAdsClass ads = player.findViewById(R.id.localAdsView);
        List<String> ended = new ArrayList<>();
        String ad = root + "media/clip.mp4?v=ad";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(ad)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ads.playLocalAds(ad, 0, -1, "https://newsportal.example/offer", () -> ended.add("ad"));
        ads.findViewById(R.id.ads_texture).performClick();
        assertEquals("https://newsportal.example/offer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        ads.findViewById(R.id.text_skip).performClick();
        assertEquals("[ad]", ended.toString());
    }
}
