/*
 * Checks how the postid and version data of a push decide where its notification leads, and that
 * SplashScreenActivity routes the same extras the same way. push feeds a RemoteMessage to the
 * service, reads notification 2222 back from the shadow NotificationManager and returns the last
 * intent of its pending intent. splash starts the splash screen with the same extras. The cases
 * cover these codes: a post id opens BaseDetailsActivity, -1 opens settings in MainActivity, 0
 * opens the splash screen, and -2 opens the store page only when version is above the installed
 * one. With -3 a push shows nothing, while the splash screen starts the app as usual.
 */
package com.obvelin.tv.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseDetailsActivity;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.fragments.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * Built from the app context, so it is the same manager the service posts to.
     */
    private final NotificationManager manager = (NotificationManager) MyApp.getSharedContext().getSystemService(Context.NOTIFICATION_SERVICE);

    /** The intent a tap on the notification for this push opens, or null when none is shown. */
    private Intent push(String postid, String version) {
        // Every push is posted under id 2222, so the previous case's notification is cleared
        // first; otherwise a push that shows nothing would still find one.
        manager.cancelAll();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .addData("postid", postid).addData("version", version).addData("title", "Storm warning").addData("body", "Stay indoors").build());
        Notification notification = shadowOf(manager).getNotification(2222);
        if (notification == null)
            return null;
        assertEquals("Storm warning", shadowOf(notification).getContentTitle().toString());
        assertEquals("Stay indoors", shadowOf(notification).getContentText().toString());
        // The notification's channel must be registered with the manager, as Android 8 and later
        // require for notifications.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // A pending intent built from a task stack saves several intents, with the parents first;
        // the last one is the screen a tap brings up.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    private Activity splash(String postid, String version) {
        return Robolectric.buildActivity(SplashScreenActivity.class, new Intent(MyApp.getSharedContext(), SplashScreenActivity.class)
                .putExtra("postid", postid).putExtra("version", version).putExtra("title", "Storm warning")).setup().get();
    }

    @Test
    public void postNotificationOpensThePost() {
        Intent tap = push("106", "0");
        assertEquals(BaseDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("106", tap.getStringExtra("postid"));
        // The details screen gets an isnotification flag set to true.
        assertTrue(tap.getBooleanExtra("isnotification", false));
    }

    @Test
    public void notificationCodesRouteToSettingsHomeAndNewerStoreVersion() {
        Intent settings = push("-1", "0");
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("settings", settings.getStringExtra("url"));
        assertFalse(settings.getBooleanExtra("loadDefaultItem", true));
        assertEquals(SplashScreenActivity.class.getName(), push("0", "0").getComponent().getClassName());
        int installed = MyApp.getAppVersion();
        // A store version one above the installed one opens the market details page for this
        // package.
        assertEquals("market://details?id=" + MyApp.getSharedContext().getPackageName(), push("-2", String.valueOf(installed + 1)).getDataString());
        // When the version equals the installed one, no notification is posted.
        assertNull(push("-2", String.valueOf(installed)));
        assertNull(push("-3", "0"));
    }

    @Test
    public void splashRoutesTheSameExtras() {
        Activity settingsSplash = splash("-1", "0");
        // For -1 the splash screen finishes at once, and the main activity it starts is expected
        // to end up with SettingsFragment in frame_layout.
        assertTrue(settingsSplash.isFinishing());
        FragmentActivity main = (FragmentActivity) startNext(settingsSplash);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment);

        // Code 0 from the splash screen starts the splash screen again.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(splash("0", "0")).getNextStartedActivity().getComponent().getClassName());
        Activity post = splash("106", "0");
        assertEquals("106", shadowOf(post).getNextStartedActivity().getStringExtra("postid"));
        int installed = MyApp.getAppVersion();
        assertEquals("market://details?id=" + MyApp.getSharedContext().getPackageName(),
                shadowOf(splash("-2", String.valueOf(installed + 1))).getNextStartedActivity().getDataString());

        Activity current = splash("-2", String.valueOf(installed));
        // When the store version is not newer, the splash screen stays open and starts nothing.
        assertFalse(current.isFinishing());
        assertNull(shadowOf(current).getNextStartedActivity());

        // -3 starts the app as usual: config, intro, then the main screen.
        Activity live = splash("-3", "0");
        VideoView video = live.findViewById(R.id.videoView);
        // Calling the intro video's completion listener by hand ends the intro, so the next
        // activity, MainActivity, starts.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(startNext(live) instanceof MainActivity);
    }
}
