/*
 * Tests the analytics events and view tracking the app sends. logAnalytics sets up the Robolectric
 * environment so Firebase Analytics writes each event to the log under "FA". logged then waits for
 * a named event's line in that log. views reads a post's view count from the test API. The tests
 * open a post's details screen and check both the view_item event and a count raised by one. They
 * also check the success and failure events for ads.
 */
package com.obvelin.tv.helpers;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurementService;
import com.google.gson.Gson;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.activities.BaseDetailsActivity;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.PostType;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsHelperTest extends AppTestBase {

    /**
     * Does what a device does for the app, so that Firebase Analytics logs each event it takes
     * (under "FA"): grants the app's install-time permissions and binds the app's own measurement
     * service. Analytics checks the permissions again a second after its last check.
     */
    public static void logAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent start = new Intent("com.google.android.gms.measurement.START");
        // The bind for this component gets the binder of a Robolectric-built measurement service
        // that was created for the START action.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
                Robolectric.buildService(AppMeasurementService.class, start).create().get().onBind(start));
        // setLoggable makes Log.isLoggable report true for the "FA" tag at every level.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        // 1100 ms goes just past the one second after which analytics checks the permissions
        // again.
        idle(1100);
    }

    /** The analytics log line of the app's event with this name, once it is logged. */
    public static String logged(String event) {
        // The trailing comma after the name keeps "OctipulseAds" from matching the line of
        // "OctipulseAds_Fail".
        return waitFor(() -> ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Logging event: origin=app,name=" + event + ",")).findFirst().orElse(null));
    }

    private static int views(String postId) {
        try (InputStream in = new URL(ApiHelper.getAPIUrl("posts/" + postId)).openStream()) {
            // The count comes from the details-style widget of the post's page. An IOException
            // becomes an AssertionError so the method can be called inside a lambda.
            return new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), Page.class).getWidgetOfStyleDetails().Views;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void openingAPostSendsItsViewAndLogsViewItem() {
        logAnalytics();
        // The count is read before the screen opens, so the wait below can look for exactly one
        // more view.
        int views = views("101");
        Post post = new Post();
        post.Title = "City opens new riverside park";
        post.PublicId = "101";
        post.PostType = new PostType();
        post.PostType.Code = "news";
        // The activity gets the whole Post as an extra rather than only its id.
        Robolectric.buildActivity(BaseDetailsActivity.class, new Intent().putExtra(Constants.POST, post)).setup();

        String event = logged("view_item");
        assertTrue(event, event.contains("postid=101") && event.contains("ScreenName=City opens new riverside park")
                && event.contains("contentGroup5=news"));
        waitFor(() -> views("101") == views + 1);
    }

    @Test
    public void adsLogSuccessWithoutCodeAndFailureWithCodeUnderTheirIdOrMediaUrl() {
        logAnalytics();
        OctipulseAd ad = new OctipulseAd();
        // A blank id makes the event use the media URL as its id. The lower-case type is logged
        // upper-case, as "VAST".
        ad.adId = " ";
        ad.adType = "vast";
        ad.mediaUrl = "https://ads.example/vast.xml";
        // A code of -1 logs the success event, which has no error code. The code 3 below logs the
        // failure event with error_code=3.
        AnalyticsHelper.TrackAds(ad, -1);
        AnalyticsHelper.TrackAds("/123/banner", "BANNER", 3);

        String success = logged("OctipulseAds");
        assertTrue(success, success.contains("id=https://ads.example/vast.xml") && success.contains("type=VAST"));
        assertFalse(success, success.contains("error_code"));
        String failure = logged("OctipulseAds_Fail");
        assertTrue(failure, failure.contains("id=/123/banner") && failure.contains("type=BANNER")
                && failure.contains("error_code=3"));
    }
}
