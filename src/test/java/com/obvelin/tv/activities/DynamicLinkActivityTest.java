/*
 * Checks how DynamicLinkActivity routes a viewed URL on the site, with every lookup going to the
 * local API server. A page path shows a PageFragment in the activity itself, the bare site root
 * goes to the splash, a post path fetches the post and opens details, and an unknown path loads in
 * a WebView. The last test passes a resolved Firebase dynamic link through the splash, then builds
 * DynamicLinkActivity from the intent the splash started.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.models.post.Post;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DynamicLinkActivityTest extends AppTestBase {

    /**
     * The paths appended to this site root decide where each link goes.
     */
    private static final String SITE = "https://newsportal.example/";

    private Activity open(String link) {
        return Robolectric.buildActivity(DynamicLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void pageLinkShowsThePageWidgets() {
        FragmentActivity activity = (FragmentActivity) open(SITE + "news");
        // The cast gives null until the fragment is in frame_layout, so waitFor idles until the
        // page is attached.
        PageFragment page = waitFor(() -> (PageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
        ViewGroup widgets = page.getView().findViewById(R.id.widgets_container);
        waitFor(() -> widgets.getChildCount() > 0);
        // No started activity means the page is shown right here, with nothing else launched.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void homePostAndUnknownLinksGoToSplashDetailsAndWebView() {
        Activity home = open(SITE);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        Activity post = open(SITE + "news/101-riverside-park");
        // The post is fetched before details starts, so the start is awaited rather than read at
        // once.
        Intent details = waitFor(() -> shadowOf(post).getNextStartedActivity());
        assertEquals(BaseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("City opens new riverside park", ((Post) details.getSerializableExtra("post")).Title);
        assertTrue(post.isFinishing());

        Activity unknown = open(SITE + "nothing-here");
        WebView webView = unknown.findViewById(R.id.web_view);
        // The WebView loads the unknown link whole, exactly as it was opened.
        assertEquals(SITE + "nothing-here", waitFor(() -> shadowOf(webView).getLastLoadedUrl()));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void dynamicLinkFromTheSplashOpensItsPost() {
        String link = SITE + "news/102-city-budget";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://newsportal.page.link/budget"));
        // As Google Play services hands a resolved dynamic link to the app.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, link, 0, 0L, new Bundle(), null), intent,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // An explicit component makes the intent name the splash directly, as a launch of it
        // would.
        intent.setClass(MyApp.getSharedContext(), SplashScreenActivity.class);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        Intent opened = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // Only the link's path, with its leading slash, goes on to the next activity as deep_link.
        assertEquals("/news/102-city-budget", opened.getStringExtra("deep_link"));

        // The splash's recorded intent is built straight into DynamicLinkActivity, so this half
        // runs as though the system had started it.
        Activity dynamic = Robolectric.buildActivity(DynamicLinkActivity.class, opened).setup().get();
        Intent details = waitFor(() -> shadowOf(dynamic).getNextStartedActivity());
        assertEquals("Council approves the city budget", ((Post) details.getSerializableExtra("post")).Title);
    }
}
