/*
 * Tests ApiHelper's loading, caching and tracking. LoadPage and LoadData report to an
 * APIRequestListener, and Calls records each callback as a short word in order, so a test can
 * compare the whole sequence. page and data start a load, then check waits for as many calls as
 * expected and idles a little longer so that any extra call also makes the comparison fail. Other
 * tests cover answers of 403, 404, empty and wrong shape, the release of the tracking request's
 * connection, and cache keys and JSON list conversion.
 */
package com.obvelin.tv.helpers;

import android.app.Activity;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.interfaces.APIRequestListener;
import com.obvelin.tv.models.widget.Page;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ApiHelperTest extends AppTestBase {

    /**
     * The anonymous TypeToken subclass keeps the generic type, which ApiHelper needs to parse a
     * Page.
     */
    private static final Type PAGE = new TypeToken<Page>() {
    }.getType();

    /** Writes down each call the listener gets, in order. */
    private static class Calls extends APIRequestListener<Page> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onDataReady(List<Page> data, boolean fromCache) {
            // Only the first page's title is recorded, marked "cache:" or "web:" by the fromCache
            // flag.
            calls.add((fromCache ? "cache:" : "web:") + data.get(0).info.PageTitle);
        }

        @Override
        public void onDataReady(Page data) { calls.add("page"); }

        @Override
        public void getData(String url) { calls.add("again:" + url); }

        /**
         * Any state other than VISIBLE is recorded as "stop".
         */
        @Override
        public void setProgressVisibility(int state) { calls.add(state == View.VISIBLE ? "spin" : "stop"); }

        @Override
        public void onNoNewData() { calls.add("none"); }

        @Override
        public void onResultEmpty() { calls.add("empty"); }
    }

    private static void page(String url, String... expected) {
        Calls listener = new Calls();
        ApiHelper.LoadPage(url, listener);
        check(listener, expected);
    }

    private static void data(String url, LoadMode mode, String... expected) {
        Calls listener = new Calls();
        ApiHelper.LoadData(url, "news", listener, mode, PAGE);
        check(listener, expected);
    }

    private static void check(Calls listener, String... expected) {
        waitFor(() -> listener.calls.size() >= expected.length);
        // The idle lets late callbacks arrive, so that extra calls show in the list and break the
        // equality.
        idle(200);
        assertEquals(Arrays.asList(expected), listener.calls);
    }

    @Before
    public void onScreen() {
        // Each test gets a bare activity as MyApp.ACTIVITY, which the tests also pass to
        // DatabaseHelper as its context.
        MyApp.ACTIVITY = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadPageGivesTheCacheAtOnceThenOnlyAChangedPage() {
        String news = ApiHelper.getAPIUrl("news");
        DatabaseHelper.setCache(MyApp.ACTIVITY, ApiHelper.generateKey(news), "{\"PageInfo\":{\"PageTitle\":\"Old\"}}");
        // The cached "Old" is given at once without a spinner, and the web "News" follows. The
        // second call finds "News" cached and gets no web call, because the page is unchanged.
        // "videos" has no cache, so its call starts with the spinner.
        page(news, "stop", "cache:Old", "stop", "web:News", "page");
        page(news, "stop", "cache:News", "stop", "page");
        page(ApiHelper.getAPIUrl("videos"), "spin", "stop", "web:Videos", "page");
    }

    @Test
    public void loadPageReportsMissingForbiddenEmptyAndUnreadableAnswers() throws Exception {
        HttpServer odd = serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] list = "[{}]".getBytes();
            // A length of -1 sends no body. Paths ending in "empty" get 200 with nothing, paths
            // ending in "list" get 200 with "[{}]", and every other path gets 403.
            exchange.sendResponseHeaders(path.endsWith("empty") || path.endsWith("list") ? 200 : 403, path.endsWith("list") ? list.length : -1);
            if (path.endsWith("list"))
                exchange.getResponseBody().write(list);
            exchange.close();
        });
        String oddBase = "http://127.0.0.1:" + odd.getAddress().getPort() + "/v3/";
        try {
            // A path the test server doesn't have reports only "none".
            page(ApiHelper.getAPIUrl("nothing"), "spin", "stop", "none");
            // a 403 moves every later request to the fallback base and asks for the page again
            MyApp.API_BASE = oddBase;
            page(oddBase + "home", "spin", "again:" + oddBase + "home");
            // After the 403, API_BASE holds the test server's base URL again.
            assertEquals(server.getBaseUrl(), MyApp.API_BASE);
            // on the fallback itself a 403 is an empty answer, like an answer without a body
            MyApp.API_BASE = ApiHelper.API_FALLBACK = oddBase;
            page(oddBase + "home", "spin", "empty", "stop");
            page(oddBase + "empty", "spin", "empty", "stop");
            // an answer that is no page (here a list) is an empty answer too
            page(oddBase + "list", "spin", "stop", "empty");
            // The empty answer left nothing in the cache under its URL's key.
            assertNull(DatabaseHelper.getFromCache(MyApp.ACTIVITY, ApiHelper.generateKey(oddBase + "empty")));
        } finally {
            odd.stop(0);
        }
    }

    @Test
    public void trackingPostGivesItsConnectionBack() throws Exception {
        HttpServer tracker = serve(exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        try {
            // The tracking URL points at a local server that answers "ok".
            ApiHelper.TRACKING_URL = "http://127.0.0.1:" + tracker.getAddress().getPort() + "/TrackView/";
            ApiHelper.getPostDetails("106");
            OkHttpClient client = ReflectionHelpers.getStaticField(ApiHelper.class, "okHttpClient");
            // OkHttp puts a connection back in the pool as idle only after its response has been
            // closed, so one idle connection shows the request's response was closed.
            waitFor(() -> client.connectionPool().idleConnectionCount() == 1);
        } finally {
            tracker.stop(0);
        }
    }

    @Test
    public void loadDataUsesTheCacheAsEachModeSays() {
        String news = ApiHelper.getAPIUrl("news");
        String missing = ApiHelper.getAPIUrl("nothing");
        // LoadData stores under the key it is given, here "news", rather than one built from the
        // URL.
        DatabaseHelper.setCache(MyApp.ACTIVITY, "news", "{\"PageInfo\":{\"PageTitle\":\"Old\"}}");
        // only ONLY_CACHE hands on the cached copy first
        data(news, LoadMode.ONLY_CACHE, "cache:Old", "stop", "spin", "stop", "web:News");
        data(news, LoadMode.ONLY_WEB, "spin", "stop", "web:News");
        // in ONLY_CACHE a 404 only ends the spinner; the other modes fall back to the cached copy and say so
        data(missing, LoadMode.ONLY_CACHE, "cache:News", "stop", "spin", "stop");
        // On the 404, the cached copy comes after "none" with fromCache false, which Calls writes
        // as "web:". The toast says that saved content is shown.
        data(missing, LoadMode.CACHE_AND_STORE_WEB, "spin", "stop", "none", "web:News");
        assertEquals("No connection. Showing saved content.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keysAndJsonLists() {
        // "/", "?" and "&" are dropped and "-" becomes "_", so "posts/12?a=1&b-c" becomes
        // "posts12a=1b_c".
        assertEquals("posts12a=1b_c", ApiHelper.generateKey("posts/12?a=1&b-c"));
        assertEquals("random", ApiHelper.generateKey(" "));
        // Empty text gives null, while text that is not JSON gives an empty list.
        assertNull(ApiHelper.convertToJsonList("", PAGE));
        // A single object comes back wrapped in a one-item list.
        assertEquals("A", ApiHelper.<Page>convertToJsonList("{\"PageInfo\":{\"PageTitle\":\"A\"}}", PAGE).get(0).info.PageTitle);
        // a shape the type doesn't fit, like text that isn't JSON, gives an empty list
        assertEquals(0, ApiHelper.convertToJsonList("[{},{}]", PAGE).size());
        assertEquals(0, ApiHelper.convertToJsonList("{not json", PAGE).size());
    }
}
