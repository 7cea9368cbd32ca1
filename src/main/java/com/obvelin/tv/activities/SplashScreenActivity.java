/*
 * Shows the intro splash and routes the launch. A dynamic link is opened through
 * DynamicLinkActivity, and a notification payload with a postid goes to handleNotification.
 * Otherwise the config load starts and the push token is fetched. Each onResume plays a bundled
 * intro video, and when it finishes ConfigPresenter.readyToGo is called and the progress bar
 * appears. A placeholder covers the video until its first frame renders.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.presenters.ConfigPresenter;
import com.obvelin.tv.services.MyFirebaseMessagingService;
import com.obvelin.tv.utils.Utils;
import com.my.tv.exoplayermodule.utils.UtilMethods;

public class SplashScreenActivity extends CustomBaseActivity {
    private View progressBar;
    private View placeHolder;
    private ConfigPresenter configPresenter;
    VideoView videoView;
    public static boolean splashCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        progressBar = findViewById(R.id.progress_bar);
        configPresenter = new ConfigPresenter(this);
        // From deep link
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        DynamicLinkActivity.openDynamicLink(getActivity(), pendingDynamicLinkData.getLink().getPath());
                    }
                });

        videoView = findViewById(R.id.videoView);
        placeHolder = findViewById(R.id.placeholder);
        // From notification
        if (CacheHelper.isFirstRun())
            MyFirebaseMessagingService.EnablePush();
        Bundle bundle = getIntent().getExtras();
        final String postId;
        // A notification payload with a non-empty "postid" skips the normal splash. onCreate
        // returns before the config load and the token fetch.
        if (bundle != null) {
            postId = bundle.getString("postid");
            if (Utils.exists(postId)) {
                // The version extra may be missing or not a String, so it is read through toString
                // and defaults to 0 when absent.
                int version = Integer.parseInt(bundle.get("version") != null ? bundle.get("version").toString() : "0");
                String title = bundle.getString("title");
                handleNotification(Utils.exists(title) ? title : "", postId, version);
                return;
            }
        }
        Utils.setSystemBarColor(this, R.color.toolbar_background);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        configPresenter.executeConfigAPI();
        getFirebaseToken();
    }

    /**
     * postId doubles as a command code: 0 restarts the splash and -1 opens MainActivity on the
     * settings screen. -2 opens the store listing only when the sent version is newer than the
     * installed one, and otherwise does nothing here. -3 reloads the config, and any other value
     * opens that post's details. Any exception falls back to the config load.
     */
    public void handleNotification(String title, String postId, int version) {
        try {
            if ("0".equalsIgnoreCase(postId)) {
                startActivity(new Intent(this, SplashScreenActivity.class));
                finish();
            } else if ("-1".equalsIgnoreCase(postId)) {
                startActivity(new Intent(this, MainActivity.class).putExtra("loadDefaultItem", false).putExtra("screenName", getResources().getString(R.string.action_settings)).putExtra("url", "settings"));
                finish();
            } else if ("-2".equalsIgnoreCase(postId)) {
                if (version > MyApp.getAppVersion()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    finish();
                }
            } else if ("-3".equals(postId)) {
                configPresenter.executeConfigAPI();
            } else {
                // The timestamp action gives each notification launch a distinct intent, so two
                // such intents do not compare equal.
                startActivity(new Intent(this, BaseDetailsActivity.class).putExtra("isnotification", true).putExtra("post_title", title).putExtra("postid", postId).setAction(Long.toString(System.currentTimeMillis())));
                finish();
            }
        } catch (Exception e) {
            configPresenter.executeConfigAPI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intro clip is set and started on every resume, so returning to this screen plays it
        // again.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/"+R.raw.shamsappintro));
        videoView.setOnCompletionListener((mp) -> {
            try {
                // Exceptions from readyToGo or the progress bar are caught here and do not
                // propagate out of the completion callback.
                configPresenter.readyToGo();
                progressBar.setVisibility(View.VISIBLE);
            } catch(Exception e) {
            }
        });
        videoView.start();
        // The light background covers the video surface until 100 ms after preparation, when the
        // prepared listener makes it transparent.
        videoView.setBackgroundColor(Utils.getColor("#eeeeee"));

        videoView.setOnPreparedListener((MediaPlayer mp) -> {
            mp.setOnInfoListener((mp2, what, extra) -> {
                // The placeholder stays visible until the first video frame renders, so no empty
                // surface is shown.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    placeHolder.setVisibility(View.GONE);
                    return true;
                }
                return false;
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                }
            }, 100);
        });
    }

    private void getFirebaseToken(){
        // Waits 2 seconds before reading the token, which may still be null at that point; only a
        // non-empty token is passed to Adjust as the push token.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String token = FirebaseInstanceId.getInstance().getToken();
                UtilMethods.LogMethod("firebasetoken123_", String.valueOf(token));
                if (!TextUtils.isEmpty(token)) {
                    Adjust.setPushToken(token, SplashScreenActivity.this);
                }
            }
        }, 2000);

    }
}
