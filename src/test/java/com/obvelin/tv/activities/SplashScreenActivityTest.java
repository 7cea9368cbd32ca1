/*
 * Robolectric tests for the splash screen's startup: loading and caching the config, reaching the
 * main screen, starting from cache without a server, and the sheets shown on failure. Tests that
 * need bad answers point the API base and its fallback at a local HttpServer held in failing,
 * which is stopped after each test. startSplash ends the intro video so the splash can proceed,
 * waitForMenu polls until the main screen's navigation has rows, and waitForSheet waits for the
 * latest dialog and checks its message.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestBase {
    private HttpServer failing;

    @After
    public void stopFailing() {
        // failing is null when a test never called serveFrom; stop(0) closes the server without
        // waiting for open exchanges.
        if (failing != null) failing.stop(0);
    }

    /** Points the app's API base and its 403 fallback at a small server answering with the handler. */
    private void serveFrom(HttpHandler handler) throws IOException {
        failing = serve(handler);
        // The chained assignment gives the base and the fallback the same local URL, so a request
        // that falls back still reaches this server.
        MyApp.API_BASE = ApiHelper.API_FALLBACK = "http://127.0.0.1:" + failing.getAddress().getPort() + "/v3/";
    }

    private static Activity startSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return splash;
    }

    private static RecyclerView waitForMenu(Activity main) {
        assertTrue(main instanceof MainActivity);
        RecyclerView menu = main.findViewById(R.id.main_navigation);
        // The adapter is null until the menu is set up, so it is checked before counting rows.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        return menu;
    }

    private static Dialog waitForSheet(int message) {
        // waitFor returns the latest dialog once it is non-null.
        Dialog sheet = waitFor(ShadowDialog::getLatestDialog);
        assertEquals(MyApp.getSharedContext().getString(message), ((TextView) sheet.findViewById(R.id.sheet_message)).getText().toString());
        return sheet;
    }

    @Test
    public void startReachesMainScreenWithServerMenu() {
        Activity splash = startSplash();
        RecyclerView menu = waitForMenu(startNext(splash));
        // The navigation shows 11 rows while the cached main menu holds 10 items.
        assertEquals(11, menu.getAdapter().getItemCount());
        // The config is cached, and its topics were registered on this first run.
        assertEquals(10, CacheHelper.getConfig().Menus.MainMenu.size());
        assertFalse(CacheHelper.isFirstRun());
        assertTrue(CacheHelper.getTopic("breaking") && CacheHelper.getTopic("culture"));
    }

    @Test
    public void secondStartShowsCachedConfigAndPageWithoutServer() throws Exception {
        // The first run, with the server up, caches the config; the idle gives pending work a
        // second to finish.
        waitForMenu(startNext(startSplash()));
        idle(1000);
        server.stop();
        // AppSettings keeps the config in a private static field; clearing it by reflection leaves
        // only the cached copy for the second start.
        Field configs = AppSettings.class.getDeclaredField("configs");
        configs.setAccessible(true);
        configs.set(null, null);

        Activity main = startNext(startSplash());
        assertEquals(11, waitForMenu(main).getAdapter().getItemCount());
        // Children in widgets_container mean a page was built even though the server is stopped.
        waitFor(() -> ((android.view.ViewGroup) main.findViewById(R.id.widgets_container)).getChildCount() > 0);
    }

    @Test
    public void threeFailedLoadsShowRetrySheetAndRetryLoads() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        String realRoot = root;
        serveFrom(exchange -> {
            // Down (403) for the first three requests, then back: sends the app on to the real server.
            boolean up = requests.incrementAndGet() > 3;
            // The redirect keeps the request path without its leading slash, appended to the real
            // server's root, which ends in a slash.
            if (up) exchange.getResponseHeaders().set("Location", realRoot + exchange.getRequestURI().toString().substring(1));
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(up ? 307 : 403, -1);
            exchange.close();
        });
        Activity splash = startSplash();
        Dialog sheet = waitForSheet(R.string.failed_to_connect);
        // Exactly three requests fail before the failed_to_connect sheet appears, and the splash
        // starts no screen.
        assertEquals(3, requests.get());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The sheet's button retries; the fourth request is redirected, and the main screen opens
        // with all 11 rows.
        sheet.findViewById(R.id.sheet_button).performClick();
        assertEquals(11, waitForMenu(startNext(splash)).getAdapter().getItemCount());
    }

    @Test
    public void emptyMainMenuShowsNoResultSheet() throws Exception {
        serveFrom(exchange -> {
            // A config whose main menu list is present but empty.
            byte[] body = "{\"Menus\":{\"m-main-android\":[]}}".getBytes();
            // The body length is sent as a fixed content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Activity splash = startSplash();
        Dialog sheet = waitForSheet(R.string.no_result_found);
        // The no_result_found sheet offers no retry button, and even after 500 ms the splash has
        // started no screen.
        assertFalse(sheet.findViewById(R.id.sheet_button).isShown());
        idle(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
