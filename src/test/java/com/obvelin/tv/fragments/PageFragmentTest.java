/*
 * Robolectric tests of the main screen's widget pages. Each test starts MainActivity against the
 * test API and waits for the home page's widgets container to fill. The tests then check the view
 * each widget style draws, paging by a load-more button, by scrolling the nested scroll view to
 * its end or by scrolling a horizontal row, and child pages opened from a header's "more" link.
 * Other tests cover showing a cached page offline and refreshing it by a pull, broadcast receivers
 * left after moving between pages, and rebinding a card's view holder. Child pages are found by
 * waiting for a widgets container other than the home one.
 */
package com.obvelin.tv.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.MainActivityTest;
import com.obvelin.tv.adapters.viewholders.MiniPostViewHolder;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.helpers.DatabaseHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.widgets.SliderBigWidget;
import com.obvelin.tv.widgets.WidgetViewOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Collections;

import static com.obvelin.tv.activities.BaseDetailsActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageFragmentTest extends AppTestBase {

    /** The main screen as a second start opens it: with the config the first start cached. */
    private Activity startMain(Runnable beforeStart) throws Exception {
        // The config is fetched straight from the test API and saved before the activity exists,
        // so onCreate finds it in the cache. beforeStart runs after that save and before the
        // build, so a test can change what the activity will see from its first moment, such as
        // the network state.
        CacheHelper.saveConfig(new Gson().fromJson(new String(new URL(MyApp.API_BASE + "configs").openStream().readAllBytes()), AppSettings.class));
        beforeStart.run();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * findViewById gives null when no view has the id, so a missing id fails here with a
     * NullPointerException rather than a failed assertion.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void homeDrawsEachWidgetInItsStyleAndLoadsMore() throws Exception {
        Activity main = startMain(() -> { });
        LinearLayout page = main.findViewById(R.id.widgets_container);
        // The home page has seven widgets. This class reads 0 as the big slider, 1 as the paged
        // latest list, 2 as an ad, 3 as the video row, 4 as a web view and 5 as the podcasts grid.
        waitFor(() -> page.getChildCount() == 7);
        assertTrue(page.getChildAt(0) instanceof SliderBigWidget);
        assertTrue(page.getChildAt(2) instanceof AdView);
        assertEquals(root + "media/poll.html", shadowOf((WebView) page.getChildAt(4)).getLastLoadedUrl());
        RecyclerView row = page.getChildAt(3).findViewById(R.id.recycler);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) row.getLayoutManager()).getOrientation());
        // the dark row keeps the titles of its video cards readable
        TextView video = view(row, "Evening bulletin");
        // calculateContrast gives the luminance ratio of the two colors, from 1 to 21, and 4.5 is
        // the WCAG AA minimum for normal text.
        assertTrue(ColorUtils.calculateContrast(video.getCurrentTextColor(), main.getResources().getColor(R.color.video_background_color)) >= 4.5);

        // the big slider binds its footer and share to the post shown (its posts run in reverse)
        View slider = page.getChildAt(0);
        ((SliderLayout) slider.findViewById(R.id.media_slider)).setCurrentPosition(2, false);
        // The idle gives the slider's page change time to reach its listeners before the footer is
        // read.
        idle(100);
        assertEquals("2024-05-06 | 09:30", text(slider, R.id.post_date));
        slider.findViewById(R.id.share).performClick();
        // The share click starts a chooser, and the share intent itself travels inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("City opens new riverside park\n"));

        // the load-more button appends the next page and goes when there is none after it
        WidgetViewOld latest = (WidgetViewOld) page.getChildAt(1);
        RecyclerView list = latest.findViewById(R.id.recycler);
        // The first page gives three posts. One click appends the next three (3 + 3 = 6), and
        // because no page follows, the button is then hidden.
        assertEquals(3, list.getAdapter().getItemCount());
        latest.findViewById(R.id.load_more_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, latest.findViewById(R.id.load_more_button).getVisibility());

        // the header's "more" opens the child page, where scrolling to the end loads its next page
        latest.findViewById(R.id.title_more).performClick();
        // The lambda gives null until a container other than the home one is shown with children,
        // which happens once the child page has replaced home. Without the page check, the wait
        // would end at once on the home container.
        LinearLayout child = waitFor(() -> {
            LinearLayout shown = main.findViewById(R.id.widgets_container);
            return shown != page && shown.getChildCount() > 0 ? shown : null;
        });
        // The toolbar takes the title of the widget whose "more" was tapped.
        assertEquals("Latest news", text(main.findViewById(R.id.toolbar), R.id.toolbar_title));
        RecyclerView local = child.getChildAt(0).findViewById(R.id.recycler);
        assertEquals("Local news", text(child.getChildAt(0), R.id.title));
        // The idle lets the child list's first page settle before the scroll, so the scroll
        // reaches the real end of the content.
        idle(300);
        scrollToEnd(main);
        waitFor(() -> local.getAdapter().getItemCount() == 6);
        // past its last page the list asks for nothing more
        scrollToEnd(main);
        idle(300);
        // The count is still 6 after the second scroll, so no request was made past the last page.
        assertEquals(6, local.getAdapter().getItemCount());
    }

    private static void scrollToEnd(Activity main) {
        NestedScrollView scroll = main.findViewById(R.id.main_nested_scroll_view);
        // NestedScrollView clamps scrollTo to the furthest reachable position, so the content's
        // full height lands at the end.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // the frame after a scroll tells the view tree's scroll listeners (Robolectric draws no frames)
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void scrollingToTheEndPagesTheLastListNotThePagedOneAboveIt() throws Exception {
        Activity main = startMain(() -> { });
        LinearLayout podcasts = openPodcasts(main);
        idle(300);
        scrollToEnd(main);
        idle(300);
        // The podcasts page has two widgets. Scrolling to the end must page the one at index 1, so
        // the list at index 0 keeps its two items.
        assertEquals(2, ((RecyclerView) podcasts.getChildAt(0).findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void headerMoreLinkThatIsAlreadyAPostsUrlOpensThatUrl() throws Exception {
        MainActivity main = (MainActivity) startMain(() -> { });
        LinearLayout podcasts = openPodcasts(main);
        // The fragment is taken before the click, so the wait ends only when a different fragment
        // is shown.
        Fragment page = MainActivityTest.shown(main);
        podcasts.getChildAt(1).findViewById(R.id.title_more).performClick();
        waitFor(() -> MainActivityTest.shown(main) != page);
        // The header link already has the "posts/..." form, so it is opened as it stands.
        assertEquals("posts/220/downrelatives", MainActivityTest.shownItem(main).Url);
    }

    @Test
    public void rowLoadsItsNextPageWhenScrolledBackAndNothingPastItsLast() throws Exception {
        Activity main = startMain(() -> { });
        // The live action is tapped only once home is fully drawn. After it, the live page's row
        // is the recycler of its second widget.
        waitFor(() -> ((LinearLayout) main.findViewById(R.id.widgets_container)).getChildCount() == 7);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_live, 0);
        RecyclerView row = waitFor(() -> {
            LinearLayout shown = main.findViewById(R.id.widgets_container);
            return shown.getChildCount() == 2 ? shown.getChildAt(1).findViewById(R.id.recycler) : null;
        });
        idle(300);
        assertEquals(2, row.getAdapter().getItemCount());
        // Scrolling the row out to the right and back starts the load of its next page (2 to 3
        // items).
        row.scrollBy(2000, 0);
        row.scrollBy(-2000, 0);
        waitFor(() -> row.getAdapter().getItemCount() == 3);
        idle(300);
        // A second scroll out and back after the last page leaves the count at 3.
        row.scrollBy(2000, 0);
        row.scrollBy(-2000, 0);
        idle(300);
        assertEquals(3, row.getAdapter().getItemCount());
    }

    @Test
    public void cachedPageShowsOfflineAndPullToRefreshFetchesTheFreshOne() throws Exception {
        // The cache holds one "list" block titled Yesterday, under the key of the home URL, so an
        // offline start can draw it.
        DatabaseHelper.setCache(MyApp.getSharedContext(), ApiHelper.generateKey(ApiHelper.getAPIUrl("home")),
                "{\"Blocks\":[{\"Style\":\"list\",\"Title\":\"Yesterday\",\"Posts\":[{\"Title\":\"Old story\"}],\"ViewOptions\":{}}]}");
        ConnectivityManager connectivity = (ConnectivityManager) MyApp.getSharedContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored before the refresh.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The network is cleared only in beforeStart, after the config fetch and before the
        // activity reads connectivity.
        Activity main = startMain(() -> network.setActiveNetworkInfo(null));
        LinearLayout page = main.findViewById(R.id.widgets_container);
        waitFor(() -> page.getChildCount() == 1);
        assertEquals("Yesterday", text(page, R.id.title));

        network.setActiveNetworkInfo(online);
        SwipeRefreshLayout swipe = main.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, as a pull gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> page.getChildAt(0) instanceof SliderBigWidget);
        // The spinner must be off once the fresh page, with its big slider first, has been drawn.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void goingBackAndForthLeavesOnlyTheShownPagesReceiver() {
        MainActivity main = MainActivityTest.startMain();
        // Two rounds of opening item 1 and going back to item 0 each create and leave a page. Only
        // the page now shown may keep a receiver for the web-view-loaded action.
        for (int i = 0; i < 2; i++) {
            MainActivityTest.tap(main, 1);
            MainActivityTest.tap(main, 0);
        }
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("com.aletihadnew.distribution.web_view_loaded")).count());
    }

    @Test
    public void cardReboundToAPostWithoutRelativeHidesTheOldRelative() throws Exception {
        Activity main = startMain(() -> { });
        // The holder is built directly on an inflated big list item with default options, so the
        // same holder can be bound twice in a row.
        MiniPostViewHolder card = new MiniPostViewHolder(main.getLayoutInflater().inflate(R.layout.item_list_big, null), new ViewOptions());
        Post writer = new Post();
        writer.Title = "Sara Haddad";
        Widget relatives = new Widget();
        relatives.Posts = Collections.singletonList(writer);
        Post column = new Post();
        column.Title = "City opens new riverside park";
        column.Relatives = Collections.singletonList(relatives);
        // The column post has one relatives widget holding one writer, so its relative line shows.
        card.setValues(column, main);
        assertEquals(View.VISIBLE, card.upRelative.getVisibility());

        Post plain = new Post();
        plain.Title = "Storm warning for the coast";
        // Rebinding the same holder to a post without relatives must hide the line the first bind
        // showed.
        card.setValues(plain, main);
        assertEquals(View.GONE, card.upRelative.getVisibility());
    }

    /** Taps the home Podcasts grid's "more" and gives the podcasts page's widgets once shown. */
    private static LinearLayout openPodcasts(Activity main) {
        // Index 5 of the home page is the podcasts grid.
        LinearLayout home = main.findViewById(R.id.widgets_container);
        waitFor(() -> home.getChildCount() == 7);
        home.getChildAt(5).findViewById(R.id.title_more).performClick();
        return waitFor(() -> {
            LinearLayout shown = main.findViewById(R.id.widgets_container);
            // The null check keeps the lambda from failing while no container is found. The count
            // of two marks the podcasts page as drawn.
            return shown != null && shown != home && shown.getChildCount() == 2 ? shown : null;
        });
    }
}
