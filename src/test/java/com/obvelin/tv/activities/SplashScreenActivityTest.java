package com.obvelin.tv.activities;

import android.app.Activity;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestBase {

    @Test
    public void startReachesMainScreenWithServerMenu() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        Activity main = startNext(splash);
        assertTrue(main instanceof MainActivity);
        RecyclerView menu = main.findViewById(R.id.main_navigation);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        assertEquals(11, menu.getAdapter().getItemCount());
    }
}
