/*
 * Tests the video page that menu item 2 opens in MainActivity. The page plays the first playlist
 * item at once, marks the playing row with its own layout, loads the next page of items, and plays
 * an item when it is tapped. videosPage reads the first page's JSON straight from the test API,
 * and cacheVideosPage stores text under the app's cache key for that page. Two tests use these to
 * check that a fresh page does not duplicate media already given by the cached copy, and that
 * loading the next page does not restart the video already playing.
 */
package com.obvelin.tv.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.MainActivityTest;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.DatabaseHelper;
import com.obvelin.tv.models.post.YouTubeItem;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URL;
import java.util.List;

import static com.obvelin.tv.helpers.MediaHelperTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class YouTubeFragmentTest extends AppTestBase {

    @Test
    public void videoMenuItemPlaysTheFirstItemLoadsTheNextPageAndPlaysATappedItem() {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.tap(main, 2);
        assertTrue(MainActivityTest.shown(main) instanceof YouTubeFragment);
        View page = MainActivityTest.shown(main).getView();
        // playing waits until the player is ready or ended before reading its source.
        assertEquals(root + "media/clip.mp4?v=bulletin", playing(page));
        TextView title = page.findViewById(R.id.video_title);
        assertEquals("Evening bulletin", title.getText().toString());

        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        // The adapter's view type is a layout id, and the playing row alone uses
        // playlist_item_playing.
        assertEquals(R.layout.playlist_item_playing, list.getAdapter().getItemViewType(0));
        // Position 2 is scrolled into view first, so that its holder exists to be clicked.
        list.scrollToPosition(2);
        idle(100);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> title.getText().toString().equals("The old port, part 1"));
        assertEquals(root + "media/clip.mp4?v=port-1", playing(page));
        // After the tap, the playing layout moves to row 2 along with the playback.
        assertEquals(R.layout.playlist_item_playing, list.getAdapter().getItemViewType(2));
    }

    private static String videosPage() throws Exception {
        // The raw JSON text of the playlist's first page, for tests to store or alter.
        return new String(new URL(ApiHelper.getAPIUrl("videos") + "?platform=mobile&target=android").openStream().readAllBytes());
    }

    /** Stores the page as the app's cached copy of the playlist's first page. */
    private static void cacheVideosPage(String page) {
        // The key is built from the URL without its query, the one under which the app keeps the
        // first page.
        DatabaseHelper.setCache(MyApp.getSharedContext(), ApiHelper.generateKey(ApiHelper.getAPIUrl("videos")), page);
    }

    @Test
    public void aFreshPageAddsNoMediaTheCachedCopyGaveProtocolRelative() throws Exception {
        // the cached copy gives the media protocol-relative ("//host/..."), the fresh page in full
        cacheVideosPage(videosPage().replace("\"http:", "\""));
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.tap(main, 2);
        RecyclerView list = MainActivityTest.shown(main).getView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        idle(500);
        // The private list of the shown fragment holds every item it has taken in, from the cache
        // and from the web.
        List<YouTubeItem> items = ReflectionHelpers.getField(MainActivityTest.shown(main), "videos");
        // The bulletin clip must appear only once. A second copy would mean the protocol-relative
        // cached URL and the full fresh one were kept as two items.
        assertEquals(1, items.stream().filter(item -> (root + "media/clip.mp4?v=bulletin").equals(item.url)).count());
    }

    @Test
    public void theNextPageLoadingWhileAVideoPlaysLeavesItPlaying() throws Exception {
        // the first page comes from the cache while the API can't be reached
        String first = videosPage(), api = MyApp.API_BASE;
        MainActivity main = MainActivityTest.startMain();
        MyApp.API_BASE = root + "gone/";
        // With the API base pointing at a missing path, the page can only get its first two items
        // from this cached copy.
        cacheVideosPage(first);
        MainActivityTest.tap(main, 2);
        View page = MainActivityTest.shown(main).getView();
        assertEquals(root + "media/clip.mp4?v=bulletin", playing(page));
        MediaItem playing = ((PlayerView) page.findViewById(R.id.player_surface)).getPlayer().getCurrentMediaItem();
        RecyclerView list = page.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());

        // back online, a scroll of the list loads the next page (Robolectric draws no frames to tell it)
        MyApp.API_BASE = api;
        // dispatchOnScrolled with dx 0 and dy 1 calls the list's scroll listeners as a one-pixel
        // scroll would.
        ReflectionHelpers.callInstanceMethod(list, "dispatchOnScrolled", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1));
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        idle(300);
        // assertSame requires the very same MediaItem instance, so the player was not given a new
        // item when the list grew.
        assertSame(playing, ((PlayerView) page.findViewById(R.id.player_surface)).getPlayer().getCurrentMediaItem());
    }
}
