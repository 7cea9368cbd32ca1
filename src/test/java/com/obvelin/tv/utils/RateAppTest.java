/*
 * Checks RateApp's launch counting and its rate dialog. Launches come either from taps on
 * MainActivity's menu, through startMain and tap from MainActivityTest, or from direct calls to
 * RateApp.app_launched. The launch count is read from the SharedPreferences named after app_name,
 * and the first launch date from CacheHelper. The cases show these rules: the third launch saves
 * the first launch date when it is 0, and a date more than thirty days old together with at least
 * three launches shows the dialog or moves the date to now.
 */
package com.obvelin.tv.utils;

import android.content.SharedPreferences;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.obvelin.tv.activities.MainActivityTest.startMain;
import static com.obvelin.tv.activities.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateAppTest extends AppTestBase {
    /**
     * DAY is a long, so 31 * DAY (2,678,400,000) is worked out in long; as an int it would
     * overflow past 2,147,483,647.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return MyApp.getSharedContext().getSharedPreferences(MyApp.getSharedContext().getString(R.string.app_name), 0);
    }

    @Test
    public void menuTapsCountLaunchesAndTheThirdSavesTheFirstLaunchDate() {
        MainActivity main = startMain();
        tap(main, 1);
        tap(main, 0);
        assertEquals(2, prefs().getLong("launch_count", 0));
        // After two launches no date is saved yet, and 0 stands for unset.
        assertEquals(0, CacheHelper.getFirstLaunchDate());

        long before = System.currentTimeMillis();
        tap(main, 1);
        assertEquals(3, prefs().getLong("launch_count", 0));
        // The saved date is the time of the third launch, between before and the time of the
        // check.
        assertTrue(CacheHelper.getFirstLaunchDate() >= before && CacheHelper.getFirstLaunchDate() <= System.currentTimeMillis());
        // A date saved just now is not thirty days old, so no dialog shows.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogShowsThirtyDaysAfterTheFirstLaunchDate() {
        MainActivity main = startMain();
        CacheHelper.saveFirstLaunchDate(System.currentTimeMillis() - 31 * DAY);
        tap(main, 1);
        tap(main, 0);
        // Two launches are too few for the dialog, even with a date 31 days old.
        assertNull(ShadowDialog.getLatestDialog());
        tap(main, 1);
        // The right option of the dialog leads to the store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.optionRight).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstLaunchDateMovesOnlyAfterThirtyDaysAndThreeLaunches() {
        long old = System.currentTimeMillis() - 31 * DAY;
        CacheHelper.saveFirstLaunchDate(old);
        RateApp.app_launched(MyApp.getSharedContext());
        RateApp.app_launched(MyApp.getSharedContext());
        // Only two launches, so the 31-day-old date stays.
        assertEquals(old, CacheHelper.getFirstLaunchDate());

        long recent = System.currentTimeMillis() - 29 * DAY;
        CacheHelper.saveFirstLaunchDate(recent);
        RateApp.app_launched(MyApp.getSharedContext());
        // The count reaches three here, but the date is only 29 days old, so it stays.
        assertEquals(recent, CacheHelper.getFirstLaunchDate());

        CacheHelper.saveFirstLaunchDate(old);
        RateApp.app_launched(MyApp.getSharedContext());
        // The fourth launch with a 31-day-old date moves the date to now, past recent; the count
        // of 4 shows that every call was counted.
        assertTrue(CacheHelper.getFirstLaunchDate() > recent);
        assertEquals(4, prefs().getLong("launch_count", 0));
    }
}
