/*
 * Tests that the topic settings list shows each topic's saved subscription and saves a flip of its
 * switch through CacheHelper. One test reaches it through the navigation menu after the splash
 * screen, and one opens SettingsActivity directly, once with the test server running and once
 * after it stops. topics waits until all three rows are bound, and topic reads a row's switch.
 */
package com.obvelin.tv.fragments;

import android.app.Activity;
import android.widget.Switch;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.SettingsActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppTestBase {

    static Switch topic(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound view, so this
        // is only called on rows that topics has waited for.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.option_check);
    }

    static RecyclerView topics(Activity activity) {
        return waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler);
            // The lambda gives the list only when it has three topics and its third row is bound,
            // so positions 0 to 2 can all be read.
            return list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null ? list : null;
        });
    }

    @Test
    public void settingsMenuItemShowsSavedTopicsAndTogglingSavesThem() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.videoView);
        // The completion listener is called with null as if the splash video had ended. startNext
        // then gives the activity the splash starts.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        FragmentActivity main = (FragmentActivity) startNext(splash);
        RecyclerView menu = main.findViewById(R.id.main_navigation);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        // The first run subscribed every topic; the user had turned one off since.
        CacheHelper.saveTopic("sport", false);

        // The settings entry is at menu position 9. It is scrolled into view so that its holder
        // exists to be clicked.
        menu.scrollToPosition(9);
        idle(100);
        menu.findViewHolderForAdapterPosition(9).itemView.performClick();
        Fragment settings = waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment
                ? main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) : null);
        RecyclerView list = topics(settings.getActivity());
        assertEquals("Breaking news", topic(list, 0).getText().toString());
        // Breaking news is on from the first run's subscriptions, while sport shows the false
        // saved just before.
        assertTrue(topic(list, 0).isChecked());
        assertFalse(topic(list, 1).isChecked());

        // Each click flips one switch and saves it: sport off to on, breaking on to off. Culture
        // is not touched and stays on.
        topic(list, 1).performClick();
        topic(list, 0).performClick();
        assertTrue(CacheHelper.getTopic("sport"));
        assertFalse(CacheHelper.getTopic("breaking"));
        assertTrue(CacheHelper.getTopic("culture"));
    }

    @Test
    public void settingsScreenShowsTopicsFromItsCacheWhenTheServerIsGone() {
        CacheHelper.saveTopic("culture", true);
        Activity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Only culture was saved here, as true, so it shows on and breaking at position 0 shows
        // off.
        assertTrue(topic(topics(first), 2).isChecked());
        assertFalse(topic(topics(first), 0).isChecked());
        ((SettingsActivity) first).closeForm(null);
        assertTrue(first.isFinishing());

        // With the server stopped, the second screen can get its topics only from the copy the
        // first screen cached. Its switch still saves.
        server.stop();
        Activity second = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = topics(second);
        assertEquals("Culture", topic(list, 2).getText().toString());
        topic(list, 2).performClick();
        assertFalse(CacheHelper.getTopic("culture"));
    }
}
