/*
 * Tests the screens and playlists that tapping media posts opens. Each test starts MainActivity,
 * taps a post found on home by its title (or a menu item) and reads what the resulting player
 * plays. A video post opens OctividPlayer, and a YouTube item opens YouTubeActivity with the media
 * list and the tapped index. Series posts load their episodes, a playlist page keeps only playable
 * streams, and the stream playlist menu item sends a YouTube item on to the YouTube screen.
 * playing and playingOnPage wait for a player to reach a playable state and give its source.
 */
package com.obvelin.tv.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseDetailsActivity;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.MainActivityTest;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.activities.YouTubeActivity;
import com.obvelin.tv.models.post.YouTubeItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.obvelin.tv.activities.BaseDetailsActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaHelperTest extends AppTestBase {

    /** The player of the screen or view, once it is ready (or already at the end) on a source. */
    public static String playing(View screen) {
        Player player = ((PlayerView) screen.findViewById(R.id.player_surface)).getPlayer();
        // A short clip may already have ended, so the ended state is accepted as well as the ready
        // one.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_ENDED);
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static MainActivity tapOnHome(String post) {
        MainActivity main = MainActivityTest.startMain();
        // The wait lasts until a view with the post's title exists anywhere in the window.
        waitFor(() -> view(main.getWindow().getDecorView(), post)).performClick();
        return main;
    }

    @Test
    public void tappedVideoPostPlaysItsUrl() {
        Activity player = startNext(tapOnHome("Council approves the city budget"));
        assertTrue(player instanceof OctividPlayer);
        assertEquals(root + "media/clip.mp4?v=budget", playing(player.getWindow().getDecorView()));
    }

    @Test
    public void youTubeItemOpensTheYouTubeScreenWithItsIdAndTheCoverOpensTheImageViewer() {
        Intent youTube = shadowOf(tapOnHome("Cup final highlights")).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), youTube.getComponent().getClassName());
        // The "index" extra picks the tapped item in the "media" list. A missing extra gives -1,
        // which would throw on get.
        List<YouTubeItem> items = (List<YouTubeItem>) youTube.getSerializableExtra("media");
        assertEquals("Xd5rBhYq0Ms", items.get(youTube.getIntExtra("index", -1)).youTubeId);
        // its list pages through the row's "more" page to the last and then asks for nothing more
        Activity screen = Robolectric.buildActivity(YouTubeActivity.class, youTube).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Scrolling to position 3 pages the list through the row's "more" page up to nine items.
        // Scrolling to the last item then loads nothing more.
        list.scrollToPosition(3);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        list.scrollToPosition(8);
        idle(300);
        assertEquals(9, list.getAdapter().getItemCount());

        // The details screen gets only the post id here and loads the post itself.
        Activity details = Robolectric.buildActivity(BaseDetailsActivity.class, new Intent().putExtra("postid", "101")).setup().get();
        waitFor(() -> details.findViewById(R.id.image).isShown());
        details.findViewById(R.id.image).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertNotNull(view(viewer.getWindow().getDecorView(), "The river walk"));
    }

    private static String playingOnPage(MainActivity main) {
        // Right after the tap, the shown fragment may not have a view or player surface yet, so
        // both are waited for.
        waitFor(() -> MainActivityTest.shown(main).getView() != null && MainActivityTest.shown(main).getView().findViewById(R.id.player_surface) != null);
        return playing(MainActivityTest.shown(main).getView());
    }

    @Test
    public void playPeersLoadsTheSeriesFromTheApiAndPlaysTheTappedEpisode() {
        assertEquals(root + "media/clip.mp4?v=talk-2", playingOnPage(tapOnHome("Morning talk, episode 2")));
    }

    @Test
    public void seriesPlaylistGetsNoItemForASubPostWithoutMedia() {
        MainActivity main = tapOnHome("Morning talk, episode 2");
        playingOnPage(main);
        // Episode 2's series playlist has three items, and its last one is talk-1. A sub-post
        // without media adds no item.
        List<YouTubeItem> items = MainActivityTest.shownItem(main).Media;
        assertEquals(3, items.size());
        assertEquals(root + "media/clip.mp4?v=talk-1", items.get(2).url);
    }

    /** Taps the post at the position in the list of the home widget, scrolled into view. */
    private static MainActivity tapOnHome(int widget, int position, String post) {
        MainActivity main = MainActivityTest.startMain();
        // getChildAt gives null until the widget exists, so the wait lasts until it is drawn.
        RecyclerView list = waitFor(() -> ((ViewGroup) main.findViewById(R.id.widgets_container)).getChildAt(widget)).findViewById(R.id.recycler);
        list.scrollToPosition(position);
        // The idle lets the scroll lay out the row, so that the position's holder exists.
        idle(100);
        view(list.findViewHolderForAdapterPosition(position).itemView, post).performClick();
        return main;
    }

    @Test
    public void playlistPageGetsOnlyTheStreamsOfARowOrSeriesFromTheTappedPost() {
        // the row also holds a YouTube post, which the playlist page can't play
        assertEquals(root + "media/clip.mp4?v=port-1", playingOnPage(tapOnHome(3, 2, "The old port, part 1")));
        // the series post itself has no media: its episodes play, from the first
        assertEquals(root + "media/clip.mp4?v=talk-3", playingOnPage(tapOnHome(5, 3, "Morning talk")));
    }

    @Test
    public void streamPlaylistPlaysTheFirstStreamAndSendsAYouTubeItemToTheYouTubeScreen() {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.tap(main, 8);
        // Menu item 8 starts a separate player activity, taken here as the next started one.
        Activity player = startNext(main);
        assertEquals(root + "media/clip.mp4?v=bulletin", playing(player.getWindow().getDecorView()));
        RecyclerView list = player.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the YouTube item. A tap on its title starts the YouTube screen with that item
        // first in its media list.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title).performClick();
        idle(100);
        Intent youTube = shadowOf(player).getNextStartedActivity();
        assertEquals("Xd5rBhYq0Ms", ((List<YouTubeItem>) youTube.getSerializableExtra("media")).get(0).youTubeId);
    }
}
