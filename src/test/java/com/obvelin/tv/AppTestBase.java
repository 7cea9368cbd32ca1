package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;

import com.obvelin.tv.helpers.ApiHelper;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the API server replacement on this machine, with the app's static state
 * as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected String root;

    @Before
    public void startServer() throws Exception {
        for (String field : new String[]{"helpers.DatabaseHelper.instance", "models.settings.AppSettings.configs",
                "helpers.ApiHelper.okHttpClient", "helpers.AnalyticsHelper.firebaseAnalyticsInstance"}) {
            int dot = field.lastIndexOf('.');
            Field f = Class.forName("com.obvelin.tv." + field.substring(0, dot)).getDeclaredField(field.substring(dot + 1));
            f.setAccessible(true);
            f.set(null, null);
        }
        com.obvelin.tv.adapters.NavigationMenuAdapter.current_position = 0;
        server = ApiServer.start(0);
        root = server.getBaseUrl().replace("v3/", "");
        MyApp.API_BASE = server.getBaseUrl();
        ApiHelper.API_FALLBACK = server.getBaseUrl();
        ApiHelper.TRACKING_URL = root + "TrackView/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while the app's background work (network answers) comes back. */
    protected static void idle(long millis) {
        for (long waited = 0; waited < millis; waited += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles until the condition gives a non-null, non-false value, for at most ten seconds. */
    protected static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 500; i++) {
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            idle(20);
        }
        throw new AssertionError("Timed out waiting");
    }

    /** Starts the activity the given one started last, as the system would. */
    protected static Activity startNext(Activity from) {
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A small server on a free local port that answers every path with the handler. */
    protected static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", handler);
        local.start();
        return local;
    }
}
