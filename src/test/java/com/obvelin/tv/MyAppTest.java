/*
 * Checks the share text built from a post on the details screen and by MyApp.shareContent. Each
 * case opens BaseDetailsActivity on a post made in code, taps share or calls shareContent, and
 * reads the text back out of the chooser intent the activity started last. The first case also
 * turns on analytics logging and reads the logged share event back.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;

import com.obvelin.tv.activities.BaseDetailsActivity;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.obvelin.tv.helpers.AnalyticsHelperTest.logAnalytics;
import static com.obvelin.tv.helpers.AnalyticsHelperTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAppTest extends AppTestBase {

    private static Activity details(Post post) {
        return Robolectric.buildActivity(BaseDetailsActivity.class, new Intent().putExtra(Constants.POST, post)).setup().get();
    }

    /** The text of the share intent in the chooser the activity started last. */
    private static String shared(Activity activity) {
        // getNextStartedActivity removes the intent it returns from the recorded queue, so each
        // call of shared reads the share made just before it, not an earlier one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharingAPostOffersItsTitleAndLinkAndLogsShare() {
        logAnalytics();
        Post post = new Post();
        post.Title = "City opens new riverside park";
        post.PublicId = "101";
        // With a Shortlink set, the short link is the one shared and logged.
        post.Shortlink = "https://newsportal.example/s/101";
        Activity activity = details(post);
        activity.findViewById(R.id.share).performClick();

        assertEquals("City opens new riverside park\nhttps://newsportal.example/s/101", shared(activity));
        String event = logged("share");
        assertTrue(event, event.contains("title=City opens new riverside park") && event.contains("url=https://newsportal.example/s/101"));
    }

    @Test
    public void sharedTextLeavesOutWhatIsMissingAndFallsBackToThePublicUrl() {
        Post post = new Post();
        post.Title = "Derby ends in a draw";
        post.PublicId = "102";
        // There is no Shortlink here, so PublicUrl becomes the shared link.
        post.PublicUrl = "https://newsportal.example/sport/102";
        Activity activity = details(post);
        activity.findViewById(R.id.share).performClick();
        assertEquals("Derby ends in a draw\nhttps://newsportal.example/sport/102", shared(activity));

        MyApp.shareContent(activity, null, "https://newsportal.example/media/1");
        // A null title still leaves the line break before the link, giving "\n" plus the URL. A
        // null link drops the break entirely, leaving "Opening day" with no newline after it.
        assertEquals("\nhttps://newsportal.example/media/1", shared(activity));
        MyApp.shareContent(activity, "Opening day", null);
        assertEquals("Opening day", shared(activity));
    }
}
