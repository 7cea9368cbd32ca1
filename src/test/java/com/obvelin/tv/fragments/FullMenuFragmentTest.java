/*
 * Robolectric tests for the full-menu page, reached from position 10 of the main navigation
 * through the MainActivityTest helpers. They check the list of rows in order, what tapping rows
 * does, and the social and search buttons. Each tap is followed by idle so the swap of the page in
 * the frame completes before assertions.
 */
package com.obvelin.tv.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SearchActivity;
import com.obvelin.tv.models.settings.NavigationMenuItem;

import org.junit.Test;

import static com.obvelin.tv.activities.MainActivityTest.shown;
import static com.obvelin.tv.activities.MainActivityTest.shownItem;
import static com.obvelin.tv.activities.MainActivityTest.startMain;
import static com.obvelin.tv.activities.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FullMenuFragmentTest extends AppTestBase {

    private static RecyclerView openFullMenu(MainActivity main) {
        tap(main, 10);
        assertTrue(shown(main) instanceof FullMenuFragment);
        // The list sits inside the fragment's own view, not the activity's layout.
        return shown(main).getView().findViewById(R.id.recycler);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsParentsWithSubItemsAndTapNavigates() {
        MainActivity main = startMain();
        RecyclerView list = openFullMenu(main);
        // The nine rows in exact order; the count check first means a missing or extra row fails
        // before any title is compared.
        String[] titles = {"Sections", "Local", "Sport", "Culture", "Parks", "Media", "Videos", "Podcasts", "About us"};
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }

        // Row 2, "Sport", opens its category as a PageFragment and shows its title on the main
        // screen.
        row(list, 2).performClick();
        idle(400);
        NavigationMenuItem item = shownItem(main);
        assertEquals("category/sport", item.Url);
        assertTrue(shown(main) instanceof PageFragment);
        assertEquals("Sport", main.title.getText().toString());
        assertEquals(View.VISIBLE, main.title.getVisibility());

        // Back from a page opened here returns to the full menu, not home.
        main.onBackPressed();
        idle(300);
        assertTrue(shown(main) instanceof FullMenuFragment);
    }

    @Test
    public void playlistItemOpensItsListAndParentsDoNothing() {
        MainActivity main = startMain();
        RecyclerView list = openFullMenu(main);
        // Row 0, "Sections", changes nothing: the full menu stays shown.
        row(list, 0).performClick();
        idle(400);
        assertTrue(shown(main) instanceof FullMenuFragment);

        // Row 6, "Videos", opens a YouTubeFragment for the "videos" item.
        row(list, 6).performClick();
        idle(400);
        assertTrue(shown(main) instanceof YouTubeFragment);
        assertEquals("videos", shownItem(main).Url);
    }

    @Test
    public void socialLinksAndSearchButtonOpen() {
        MainActivity main = startMain();
        openFullMenu(main);
        View menu = shown(main).getView();
        // Each social view starts an ACTION_VIEW intent; every intent is taken off the queue
        // before the next click, so each link is checked against its own button.
        menu.findViewById(R.id.textView_facebook).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.facebook.com/newsportal", link.getDataString());
        menu.findViewById(R.id.textView_twitter).performClick();
        assertEquals("https://twitter.com/newsportal", shadowOf(main).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.textView_instagram).performClick();
        assertEquals("https://www.youtube.com/newsportal", shadowOf(main).getNextStartedActivity().getDataString());

        // The full menu's own search button starts the search screen.
        menu.findViewById(R.id.search_button).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
