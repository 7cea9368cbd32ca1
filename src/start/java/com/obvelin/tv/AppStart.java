package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.helpers.ApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, on Robolectric as its host: the API server replacement runs on
 * this machine (the app's API, fallback and tracking addresses point at it), the launcher activity
 * starts, the device plays the intro video to its end, and each screen reached is written to
 * target/start-N-Screen.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {
    private int shot;

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        MyApp.API_BASE = ApiHelper.API_FALLBACK = server.getBaseUrl();
        ApiHelper.TRACKING_URL = server.getBaseUrl().replace("v3/", "TrackView/");
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
            screenshot(splash);
            VideoView video = splash.findViewById(R.id.videoView);
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            Activity main = AppTestBase.startNext(splash);
            AppTestBase.idle(3000);
            screenshot(main);
        } finally {
            server.stop();
        }
    }

    private void screenshot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("build.dir", "target") + "/start-" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file);
    }
}
