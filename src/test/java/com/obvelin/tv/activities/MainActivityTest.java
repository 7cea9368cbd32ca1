/*
 * Robolectric tests that drive the main screen through its real launch path and check navigation:
 * which page fills the frame, which other screens get started, and what back does. The public
 * static helpers startMain, shown, shownItem and tap are shared with other test classes. Each
 * helper that starts or taps something waits with idle afterwards, so fragment swaps and loads
 * finish before anything is asserted. The page shown is identified by the menu item stored in its
 * fragment's arguments, not by the text on screen.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.fragments.FullMenuFragment;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.fragments.SettingsFragment;
import com.obvelin.tv.fragments.YouTubeFragment;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.helpers.DatabaseHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.obvelin.tv.activities.BaseDetailsActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /** Starts the app from the launcher, as the user does, up to the main screen. */
    public static MainActivity startMain() {
        // Builds and fully sets up the splash screen, the same first screen a launcher start
        // opens.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Calling the intro video's completion listener ends the video at once, which lets the
        // splash move on; startNext then builds the activity the splash started.
        shadowOf((VideoView) splash.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        MainActivity main = (MainActivity) startNext(splash);
        // Gives the home page and its first data 300 ms to appear before callers assert on it.
        idle(300);
        return main;
    }

    public static Fragment shown(MainActivity main) {
        // frame_layout is the container that pages are swapped into, so the fragment found there
        // is the page currently showing, or null if none is attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    public static NavigationMenuItem shownItem(MainActivity main) {
        // Each page carries the menu item it was opened for under "MENU_ITEM"; this throws a
        // NullPointerException if the shown fragment has no arguments.
        return (NavigationMenuItem) shown(main).getArguments().getSerializable("MENU_ITEM");
    }

    /** Taps the navigation item at the position and waits out the app's tap delay. */
    public static void tap(MainActivity main, int position) {
        RecyclerView nav = main.findViewById(R.id.main_navigation);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows currently bound in the navigation can be tapped this way.
        nav.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(400);
    }

    private static Intent opened(MainActivity main, Class<?> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // check started screens in order; if nothing was started it returns null and the next line
        // throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeOpensFirstItemsNavigateSubMenusBecomeTabsAndBackAsksBeforeExit() {
        // Startup shows item 0, "home". Item 1, "news", shows its sub menu as three tabs. Back
        // from there returns home, and back at home needs two presses to exit.
        MainActivity main = startMain();
        assertEquals("home", shownItem(main).Url);

        tap(main, 1);
        assertEquals("news", shownItem(main).Url);
        assertEquals(View.VISIBLE, main.tab_layout.getVisibility());
        assertEquals(3, main.tab_layout.getTabCount());
        Fragment local = shown(main);
        main.tab_layout.getTabAt(1).select();
        // The identity check against the fragment shown before the tab change requires a new page
        // instance, not the old one reused.
        assertTrue(waitFor(() -> shown(main) != local) && shown(main) instanceof PageFragment);
        // Waits until the sport category's answer is in the database cache under the key built
        // from its API URL, so that load has finished before back is pressed.
        waitFor(() -> DatabaseHelper.getFromCache(main, ApiHelper.generateKey(ApiHelper.getAPIUrl("category/sport"))));

        main.onBackPressed();
        idle(300);
        assertEquals("home", shownItem(main).Url);
        main.onBackPressed();
        // At home, the first back press only warns with the confirm_exit toast; the activity keeps
        // running until the second press.
        assertEquals(main.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachMenuTargetOpensItsScreen() {
        // Positions 4 to 8 start other activities, and each is checked and taken off the queue in
        // order. Positions 2, 9 and 10 swap the page in the frame instead.
        MainActivity main = startMain();
        tap(main, 4);
        // The media URL passed to the player is under the test server's root.
        assertTrue(opened(main, OctividPlayer.class).getStringExtra("url").startsWith(root + "media/"));
        tap(main, 5);
        assertEquals("401", opened(main, BaseDetailsActivity.class).getStringExtra("postid"));
        tap(main, 6);
        opened(main, WebViewActivity.class);
        tap(main, 7);
        opened(main, YouTubeActivity.class);
        tap(main, 8);
        assertEquals("videos", opened(main, OctividPlayer.class).getStringExtra("loadMore"));
        // Those open other screens and keep home shown.
        assertEquals("home", shownItem(main).Url);

        tap(main, 2);
        assertTrue(shown(main) instanceof YouTubeFragment);
        tap(main, 9);
        assertTrue(shown(main) instanceof SettingsFragment);
        tap(main, 10);
        assertTrue(shown(main) instanceof FullMenuFragment);
        // Null here means the three in-frame items started no activity, and every earlier intent
        // was already consumed.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void topMenuButtonsNavigate() {
        // Toolbar items come from the served config, with "live" bound to the prebuilt action_live
        // button.
        MainActivity main = startMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // "live" drives the prebuilt button, others get 1000 + index; absolute links were dropped.
        assertTrue(menu.findItem(R.id.action_live).isVisible());
        // 1001 is 1000 plus index 1.
        assertEquals("Search", menu.findItem(1001).getTitle().toString());
        assertNull(menu.findItem(1002));

        // performIdentifierAction runs the item's handler the way a tap on the toolbar button
        // would.
        menu.performIdentifierAction(R.id.action_live, 0);
        idle(300);
        assertEquals("live", shownItem(main).Url);
        // That selects no menu item; the search button and back still work.
        main.findViewById(R.id.search_button).performClick();
        opened(main, SearchActivity.class);
        // Back from the live page returns home, even though live was opened from the toolbar
        // rather than the navigation list.
        main.onBackPressed();
        idle(300);
        assertEquals("home", shownItem(main).Url);
        menu.performIdentifierAction(1001, 0);
        opened(main, SearchActivity.class);

        // A child opened from there (the tag of a post) goes back to home too.
        menu.performIdentifierAction(R.id.action_live, 0);
        idle(300);
        // Polls until view(...) yields the post's "Culture" tag in the live page, then clicks it.
        waitFor(() -> view(main.getWindow().getDecorView(), "Culture")).performClick();
        idle(300);
        assertEquals("category/culture", shownItem(main).Url);
        main.onBackPressed();
        idle(300);
        assertEquals("home", shownItem(main).Url);
    }

    @Test
    public void navigationBroadcastOfAnotherAppIsIgnored() throws Exception {
        // Installing a second package is what lets createPackageContext succeed for it; otherwise
        // it throws NameNotFoundException. The navigation broadcast is then sent from that other
        // app's context.
        MainActivity main = startMain();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(main.getPackageManager()).installPackage(other);
        main.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(Utils.NAVIGATION_RECEIVER).putExtra("url", "news").putExtra("title", "News"));
        idle(300);
        // After 300 ms home is still shown, so the "news" request from the other package had no
        // effect.
        assertEquals("home", shownItem(main).Url);
    }

    @Test
    public void menuIsSortedByOrderAndBackReturnsToHomeWhereverItIs() {
        // Saves a config to the cache before MainActivity is built directly, skipping the splash,
        // so the main screen builds its menu from these three items. They are listed out of order:
        // 3, 2, 1.
        CacheHelper.saveConfig(new Gson().fromJson("{'Menus':{'m-main-android':[{'Title':'B','Url':'news','Order':3},"
                + "{'Title':'Home','Url':'home','Order':2,'Icon':'home'},{'Title':'A','Url':'videos','Order':1}],"
                + "'m-full':[{'Title':'Sections'}]}}", AppSettings.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        RecyclerView nav = main.findViewById(R.id.main_navigation);
        // Three configured items plus a fourth row.
        assertEquals(4, nav.getAdapter().getItemCount());
        // Rows follow Order ascending: A (1), Home (2), B (3). The full_menu_title row comes last.
        String[] titles = {"A", "Home", "B", main.getString(R.string.full_menu_title)};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((android.widget.TextView) nav.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        // The first page shown is "Home", at row 1, not the item at row 0.
        assertEquals("Home", shownItem(main).Title);

        tap(main, 2);
        assertEquals("B", shownItem(main).Title);
        main.onBackPressed();
        idle(300);
        assertEquals("Home", shownItem(main).Title);
        // Back at Home, even though Home is not the first row, does not finish the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}
