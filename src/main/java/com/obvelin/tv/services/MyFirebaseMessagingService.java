/*
 * Receives Firebase Cloud Messaging pushes and turns their data payloads into one system
 * notification whose tap target depends on the message's post id. The static helpers record each
 * topic's state in CacheHelper before calling FirebaseMessaging. The same cache's notification
 * flag gates every incoming message. onMessageReceived builds a PushMessage, then showNotification
 * picks an intent, wraps it in a task-stack PendingIntent, sets up a channel on Android O and
 * later, and posts under a fixed id.
 */
package com.obvelin.tv.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.BaseDetailsActivity;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.notification.PushMessage;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The flag is set before subscribing, so pushes on these two topics pass the check in
     * onMessageReceived.
     */
    public static void EnablePush()
    {
        CacheHelper.enableNotificationEnabled();

        Register("androidupdate");
        Register("default");
    }

    public static void Register(String groupString)
    {
        // The cache is written first and the exception below is swallowed, so the topic reads as
        // subscribed even when the subscribe call throws.
        CacheHelper.saveTopic(groupString, true);
        try
        {
            FirebaseMessaging.getInstance().subscribeToTopic(groupString);
        }
        catch (Exception e){

        }
    }

    public static void Unregister(String groupString)
    {
        // Mirrors Register: the topic is marked false whether or not unsubscribing succeeds.
        CacheHelper.saveTopic(groupString, false);
        try
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(groupString);
        }
        catch (Exception e){

        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (CacheHelper.isNotificationEnabled() && remoteMessage.getData().size() > 0) {

            JSONObject object = new JSONObject(remoteMessage.getData());
            PushMessage message;
            try {
                // Title and body come from the notification part when there is one, otherwise from
                // the "title" and "body" data keys. A missing key throws JSONException, and the
                // empty catch then shows nothing.
                message = new PushMessage(object,
                        remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : object.getString("title"),
                        remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : object.getString("body"));
                showNotification(message, this);
            } catch (JSONException e) {
            }
        }
    }

    public void showNotification(PushMessage message, Context context) throws JSONException {
        int icon = R.drawable.ic_notification;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent notificationIntent;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Routing: "-1" opens settings in MainActivity, "0" the splash screen, "-2" the store
        // page, "-3" shows nothing, and any other id opens that post's details. With no postid the
        // notification still appears but has no tap action.
        if (Utils.exists(message.postid)) {
            switch (message.postid)
            {
                case "-1":
                    // settings
                    notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra(Constants.LOAD_DEFAULT_ITEM, false);
                    notificationIntent.putExtra(Constants.SCREEN_NAME, context.getResources().getString(R.string.action_settings));
                    notificationIntent.putExtra(Constants.URL, Constants.SETTINGS);
                    break;
                case "0":
                    // home
                    notificationIntent = new Intent(context, SplashScreenActivity.class);
                    break;
                case "-2":
                    //update app
                    if(message.version <= MyApp.getAppVersion())
                        return;
                    // Reached only when the pushed version is newer than the installed one: 12
                    // against an installed 11 passes, 11 against 11 returns.
                    final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    break;
                case "-3":
                    //live
                    return;
                default:
                    notificationIntent = new Intent(context, BaseDetailsActivity.class);
                    notificationIntent.putExtra(Constants.IS_NOTIFICATION, true);
                    notificationIntent.putExtra(Constants.POST_TITLE, Utils.exists(message.title) ? message.title : "");
                    notificationIntent.putExtra(Constants.POST_ID, message.postid);

                    // A unique action stops this intent from matching one built for an earlier
                    // post, so FLAG_UPDATE_CURRENT does not overwrite that earlier notification's
                    // extras.
                    notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

                    // Puts the manifest-declared parent chain of SplashScreenActivity on the back
                    // stack beneath the details screen.
                    stackBuilder.addParentStack(SplashScreenActivity.class);
                    break;
            }
        } else {
            notificationIntent = null;
        }


        if(notificationIntent !=null)
            stackBuilder.addNextIntent(notificationIntent);

        // TaskStackBuilder cannot build a PendingIntent without any intents
        PendingIntent intent = notificationIntent != null ? stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        ) : null;

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.body))
                .setSmallIcon(icon)
                .setContentTitle(message.title)
                .setContentText(message.body)
                .setAutoCancel(true)
                .setContentIntent(intent);

        mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_notification);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher));
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.app_name);
            // Creating a channel whose id already exists leaves its importance, lights and
            // vibration as first set, so these values apply only on first creation.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // Durations in milliseconds, alternating wait and vibrate, starting with a 100 ms
            // wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(true);


            nm.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }

        // The fixed id 2222 makes each new push replace the notification left by the previous one.
        if(nm !=null) nm.notify(2222, mBuilder.build());
    }

}
