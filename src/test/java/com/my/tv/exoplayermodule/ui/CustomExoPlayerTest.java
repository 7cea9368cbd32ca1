/*
 * Tests the custom player view inside OctividPlayer against the local API server. Each test starts
 * the activity with a clip URL from that server, then drives the view through synthetic touches,
 * button clicks, progress callbacks, cast device changes and local ad playback, and idles the main
 * looper until the result shows. The player field holds the view that the last start found, so
 * touch and every check on player need start to have run first. A cast device set in a test stays
 * on the CastManager singleton, which is why it is cleared after each test.
 */
package com.my.tv.exoplayermodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.MainActivityTest;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.models.post.Media;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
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

    /**
     * CastManager.getInstance() is shared across tests, so a device left connected here would
     * still be connected when the next test starts its player.
     */
    @After
    public void disconnect() {
        CastManager.getInstance().setDevice(null);
    }

    private String start() {
        return start(new Intent());
    }

    private String start(Intent intent) {
        // The v=live query makes this URL differ from the ad URL built by localAd, although both
        // name the same file, so media info registered for the ad's data source is not looked up
        // for the content.
        String url = root + "media/clip.mp4?v=live";
        Activity screen = Robolectric.buildActivity(OctividPlayer.class, intent.putExtra("url", url)).setup().get();
        player = screen.findViewById(R.id.exoPlayer);
        assertEquals(url, playing(player));
        return url;
    }

    private String localAd(int durationMs) {
        String ad = root + "media/clip.mp4?v=ad";
        // ShadowMediaPlayer prepares only data sources it has media info for. Registering
        // durationMs as the duration, with no preparation delay, lets the ad prepare at once and
        // play to an end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(ad)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return ad;
    }

    private void touch(float fromX, float toX) {
        // All three events share one downTime, as the events of one real gesture do. With event
        // times 0, 50 and 100 ms after it, they make a 50 ms drag from fromX to toX at a fixed y
        // of 150. Equal x values make a tap with no movement.
        long down = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 150, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, 150, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 150, 0));
        // 600 ms of idling lets delayed reactions to the gesture, such as showing or hiding the
        // controls, run before the caller checks them.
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
        // A 180-pixel drag to the left, then one to the right. The listener must see both in that
        // order, and the controls, hidden by the second tap, must stay hidden after the swipes.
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
        // Once the device has the source, the local ExoPlayer is no longer set to play, so only
        // the device plays the clip.
        assertFalse(((PlayerView) player.findViewById(R.id.player_surface)).getPlayer().getPlayWhenReady());
        assertTrue(player.mBtnCast.isShown());

        player.mBtnPlayPause.performClick();
        assertFalse(device.playing);
        // fromUser true makes this count as a seek by the user, so 700 is sent to the device as
        // its position.
        player.onProgressChanged(null, 700, true);
        assertEquals(700, device.position);
        player.mBtnRewind.performClick();
        // Starting from 700, rewind lands on 0 and fast forward lands on player.duration, so in
        // this case each jump reaches an end of the clip.
        assertEquals(0, device.position);
        player.mBtnFastForward.performClick();
        assertEquals(player.duration, device.position);
    }

    @Test
    public void localAdSkipEndsTheAdAndATapOnItOpensItsLink() {
        start();
        CustomAdsClass ads = player.findViewById(R.id.localAdsView);
        List<String> ended = new ArrayList<>();
        String ad = localAd(5000);
        // The callback is the test's only view of the ad ending. It must stay silent through the
        // tap on the ad surface and run once on skip.
        ads.playLocalAds(ad, 0, -1, "https://newsportal.example/offer", () -> ended.add("ad"));
        ads.findViewById(R.id.ads_texture).performClick();
        // A tap on the ad surface starts a view of the ad's link. Since ended is still empty until
        // the skip, the tap does not end the ad.
        assertEquals("https://newsportal.example/offer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        ads.findViewById(R.id.text_skip).performClick();
        assertEquals("[ad]", ended.toString());
    }

    @Test
    public void aLocalAdThatCannotBeOpenedEndsAtOnce() {
        start();
        CustomAdsClass ads = player.findViewById(R.id.localAdsView);
        List<String> ended = new ArrayList<>();
        String ad = root + "media/missing.mp4";
        // addException makes ShadowMediaPlayer throw this IOException when the URL is set as a
        // data source, so the ad fails as a missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(ad)), new IOException("not found"));
        ads.playLocalAds(ad, 0, 5, null, () -> ended.add("missing"));
        // A null URL ends the ad the same way. Both callbacks run during the calls themselves,
        // with no idling between them, so ended holds them in call order.
        ads.playLocalAds(null, 0, 5, null, () -> ended.add("none"));
        assertEquals("[missing, none]", ended.toString());
    }

    @Test
    public void pausedAndPlayedAgainTheSeekbarFollowsThePlayback() {
        start();
        SeekBar bar = player.findViewById(R.id.seekbar);
        player.pauseMedia();
        player.playMedia();
        // After a pause and resume, the bar reaches 1000. A user seek to 0, then a tap on
        // play/pause from the paused state, must bring it below 1000 again, which shows that both
        // the seek and the progress updates took effect.
        waitFor(() -> bar.getProgress() == 1000);
        player.onProgressChanged(bar, 0, true);
        player.pauseMedia();
        player.mBtnPlayPause.performClick();
        waitFor(() -> bar.getProgress() < 1000);
    }

    @Test
    public void afterAMidRollOfEitherKindLaterOnesFireAndAPauseDuringOneHolds() {
        start();
        View ads = player.findViewById(R.id.localAdsView);
        String ad = localAd(500);
        player.setMidRollData(ad, 1, -1, null);
        // The same mid-roll shows again after its skip without a new setMidRollData call. That is
        // how the test sees later mid-rolls fire.
        waitFor(ads::isShown);
        ads.findViewById(R.id.text_skip).performClick();
        assertFalse(ads.isShown());
        waitFor(ads::isShown);
        // A pause while the ad shows hides the ad and leaves the content paused, not playing on
        // behind it.
        player.pauseMedia();
        assertFalse(ads.isShown());
        assertFalse(player.isMediaPlaying());

        // The Google mid-roll fires as playback starts again; no ad comes, so the content goes on.
        player.setMidRollData("https://pubads.g.doubleclick.net/gampad/ads?iu=/news/mid", 1, 0, null);
        player.playMedia();
        idle(100);
        // A local ad set after the Google one still comes up, so the content went on playing after
        // the empty Google mid-roll.
        player.setMidRollData(ad, 1, -1, null);
        waitFor(ads::isShown);
    }

    @Test
    public void aVideoWithoutAnAdTagAsksForNoAd() {
        // The vast_ad extra gives the first video an ad tag. The log count taken after start is
        // the baseline for the second video.
        start(new Intent().putExtra("vast_ad", root + "media/vast.xml"));
        // The player logs each call of its ad callbacks under this tag.
        int adCalls = ShadowLog.getLogsForTag("onAdPlay123_").size();
        // The next item has only a Type and a MediaUrl, so it carries no ad tag of its own.
        Media next = new Gson().fromJson("{\"Type\": \"video\", \"MediaUrl\": \"" + root + "media/clip.mp4?v=port-1\"}", Media.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obvelin.PLAY_ITEM").putExtra("media", next));
        waitFor(() -> (root + "media/clip.mp4?v=port-1").equals(playing(player)));
        idle(200);
        // Equal counts after a further 200 ms of idling mean no ad callback ran for the second
        // video.
        assertEquals(adCalls, ShadowLog.getLogsForTag("onAdPlay123_").size());
    }

    @Test
    public void leavingThePlaylistPageReleasesItsPlayer() {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.tap(main, 2);
        playing(MainActivityTest.shown(main).getView());
        ExoPlayer exo = (ExoPlayer) ((PlayerView) MainActivityTest.shown(main).getView().findViewById(R.id.player_surface)).getPlayer();
        // ExoPlayer plays on its own looper thread, which ends when the player is released, so
        // that thread dying shows the player was released.
        Thread playback = exo.getPlaybackLooper().getThread();
        MainActivityTest.tap(main, 0);
        waitFor(() -> !playback.isAlive());
    }
}
