/*
 * Builds API addresses from MyApp.getBaseAPIEndpoint() and fetches JSON through one shared OkHttp
 * client with a disk cache. Each useful response is also stored in DatabaseHelper under a key
 * derived from its URL. LoadData and LoadPage first read that stored copy. If the network is up,
 * they request the URL with platform parameters added, parse it with Gson through
 * convertToJsonList, store non-empty results, and call the RequestListener on the UI thread
 * through MyApp.ACTIVITY. A 403 switches MyApp.API_BASE to the fallback and asks the listener to
 * load again, and a timeout also triggers a reload. PostData sends a JSON body and hands the raw
 * reply text to a PostListener.
 */
package com.obvelin.tv.helpers;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.BuildConfig;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.CacheItem;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.utils.Utils;
import com.my.tv.exoplayermodule.utils.UtilMethods;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiHelper {

    /**
     * Built once by getHttpClient and shared by every request in this class.
     */
    private static OkHttpClient okHttpClient;
    // The view-tracking address and the API base a 403 falls back to, from the build's settings.
    public static String TRACKING_URL = BuildConfig.tracking_url;
    public static String API_FALLBACK = BuildConfig.api_url;

    public static String getPostRelations(String postId) {
        return MyApp.getBaseAPIEndpoint() + "posts/" + postId + "/downrelatives";
    }

    /**
     * Posts an empty body to TRACKING_URL + postId with no listener, so the reply is closed
     * unread. Any exception thrown while starting the call is swallowed.
     */
    public static void executeTrackingAPI(String postId) {
        try {
            if (Utils.exists(TRACKING_URL)) {
                PostData(TRACKING_URL + postId, "", null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Building the address also fires a tracking request, so calling this twice records two views.
     */
    public static String getPostDetails(String postId) {
        executeTrackingAPI(postId);
        return MyApp.getBaseAPIEndpoint() + "posts/" + postId;
    }

    /**
     * Strips one leading slash: "/pages/home" becomes base + "pages/home". Only one slash is
     * removed, so "//x" keeps "/x".
     */
    public static String getAPIUrl(String endPoint) {
        String api = endPoint;
        if (api.startsWith("/")) {
            api = api.substring(1);
        }
        return MyApp.getBaseAPIEndpoint() + api;
    }

    /**
     * Removes "/", "?" and "&" and turns "-" into "_". For example, "posts/12?a=1&b-c" becomes
     * "posts12a=1b_c". Different URLs can give the same key, such as "a/b" and "ab". Every missing
     * URL shares the key "random".
     */
    public static String generateKey(String url) {
        if (!Utils.exists(url)) {
            return "random";
        }
        return url.replace("/", "").replace("?", "").replace("&", "").replace("-", "_");
    }

    /**
     * Returns null when json is missing. A document not starting with "[" is parsed as one object
     * of the given type and wrapped in a list. An array is parsed straight into the list, so type
     * must then be a list type. A parse failure returns an empty list, not null.
     */
    public static <T> List<T> convertToJsonList(String json, Type type) {
        if (!Utils.exists(json)) {
            return null;
        }
        List<T> results = new ArrayList<>();
        try {
            if (!json.startsWith("[")) {
                results.add(new Gson().fromJson(json, type));
            } else {
                results = new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
        }
        return results;
    }

    public static <T> void LoadData(String url, String cacheKey, final RequestListener<T> listener, final LoadMode
            mode, final Type type) {
        Context context = MyApp.getSharedContext();
        final String key = generateKey(cacheKey);
        String data = "";
        // load from cache
        CacheItem ds = DatabaseHelper.getFromCache(context, key);
        // A stored literal "null", in any case, is treated as no cached data.
        if (ds != null && Utils.exists(ds.value) && !ds.value.equalsIgnoreCase("null")) {
            data = ds.value;
        }

        final List<T> cached = convertToJsonList(data, type);
        if (Utils.exists(cached)) {
            // Only ONLY_CACHE hands the cached list over before the request. The other modes use
            // it only as a fallback on 404 or failure, and for the equality check.
            if (mode == LoadMode.ONLY_CACHE) {
                if (listener != null) {
                    listener.onDataReady(cached, true);
                    listener.setProgressVisibility(View.GONE);
                }
            }
        }

        // With no network nothing more happens, so outside ONLY_CACHE the listener gets no
        // callback at all.
        if (Utils.isNetworkAvailable()) {
            if (listener != null)
                listener.setProgressVisibility(View.VISIBLE);

            String api = url;
            // ".../posts" becomes ".../posts?platform=mobile&target=android", and
            // ".../posts?page=2" gets "&platform=mobile&target=android" added.
            if (!api.contains("?")) {
                api += "?";
            } else {
                api += "&";
            }
            api += "platform=mobile&target=android";
            UtilMethods.LogMethod("splash123_dest_url", String.valueOf(api));
            // build an http request
            final Request request = new Request.Builder()
                    .url(api).build();

            // make a call
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // OkHttp calls back on a background thread, so each listener call is posted
                    // with runOnUiThread. The reply is dropped when there is no activity or
                    // listener.
                    if (MyApp.ACTIVITY == null || listener == null) return;
                    if (response.code() == 404) {
                        response.close();
                        // In ONLY_CACHE mode a 404 only hides the progress. Otherwise the cached
                        // copy, if any, is shown with a toast.
                        if (mode != LoadMode.ONLY_CACHE) {
                            MyApp.ACTIVITY.runOnUiThread(() -> {
                                listener.setProgressVisibility(View.GONE);
                                listener.onNoNewData();
                                // Only null is checked, so a cached empty list is still delivered
                                // with the toast.
                                if (cached != null) {
                                    listener.onDataReady(cached, false);
                                    Toast.makeText(MyApp.ACTIVITY, R.string.data_loaded_from_cache, Toast
                                            .LENGTH_LONG).show();
                                }
                            });
                        } else {
                            MyApp.ACTIVITY.runOnUiThread(() -> listener.setProgressVisibility(View.GONE));
                        }
                    } else if (response.code() == 403) {
                        // Unlike LoadPage, there is no check whether the fallback base is already
                        // in use, so every 403 asks the listener to load url again.
                        response.close();
                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            MyApp.API_BASE = API_FALLBACK;
                            listener.getData(url);
                        });
                    } else {
                        // A non-success status such as 500 becomes "", and an IOException while
                        // reading leaves null. Both lead to onResultEmpty.
                        String webData = null;
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                webData = response.body().string();
                            } else {
                                webData = "";
                                response.close();
                            }
                        } catch (IOException ignored) {
                        }

                        if (webData == null || webData.isEmpty()) {
                            MyApp.ACTIVITY.runOnUiThread(() -> {
                                listener.onResultEmpty();
                                listener.setProgressVisibility(View.GONE);
                            });
                            return;
                        }
                        // A body that fails to parse gives an empty list. It is not stored but is
                        // still delivered below.
                        final List<T> result = convertToJsonList(webData, type);

                        if (Utils.exists(result)) {
                            DatabaseHelper.setCache(MyApp.ACTIVITY, key, webData);
                        }
                        // switch to ui thread to return the data
                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            listener.setProgressVisibility(View.GONE);
                            // Delivery is skipped only in CACHE_AND_STORE_WEB when result equals
                            // cached by List.equals. Every other mode always receives the fresh
                            // list.
                            if (cached == null || !cached.equals(result) || mode != LoadMode.CACHE_AND_STORE_WEB) {
                                // data is different, so update it
                                listener.onDataReady(result, false);
                            }
                        });

                        // The body is non-null here, because a non-empty webData needs a
                        // successful reply with a body.
                        response.body().close();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // error occurred
                    if (MyApp.ACTIVITY == null || listener == null) return;
                    // Any message containing "timeout" asks the listener to reload. LoadPage
                    // instead needs the exact text "timeout".
                    if (Utils.exists(e.getMessage()) && e.getMessage().contains("timeout")) {
                        MyApp.ACTIVITY.runOnUiThread(() -> listener.getData(url));
                    } else {
                        // error occurred
                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            try {
                                // Other failures fall back to the cached list when there is one,
                                // then hide the progress.
                                if (cached != null) {
                                    // if the server is not responding return the cached data
                                    listener.onDataReady(cached, false);
                                }
                                listener.setProgressVisibility(View.GONE);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Built lazily once, with 30-second connect and read timeouts. Its disk cache lives in
     * cacheDir/http-cache and holds 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    private static OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            Context context = MyApp.getSharedContext();
            //Create the cache directory that will hold 100MB of data
            File httpCacheDirectory = new File(context.getCacheDir(), "http-cache");
            //now have a cache that is 100Mbytes big
            int cacheSize = 100 * 1024 * 1024;
            Cache cache = new Cache(httpCacheDirectory, cacheSize);
            //then build the client with the cache
            okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(cache)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Parses with the Page type, so a stored page becomes a one-element list. Unlike LoadData, any
     * cached copy is always delivered first, marked as coming from cache. This method posts to
     * MyApp.ACTIVITY before any request, so that activity must be set.
     */
    public static <T> void LoadPage(String endPoint, final RequestListener<T> listener) {
        final String key = generateKey(endPoint);
        String data = "";
        // load from cache
        CacheItem ds = DatabaseHelper.getFromCache(MyApp.getSharedContext(), key);
        if (ds != null && Utils.exists(ds.value) && !ds.value.equalsIgnoreCase("null")) {
            data = ds.value;
        }

        final List<T> cached = convertToJsonList(data, new TypeToken<Page>() {
        }.getType());
        if (Utils.exists(cached) && listener != null) {
            MyApp.ACTIVITY.runOnUiThread(() -> {
                listener.setProgressVisibility(View.GONE);
                listener.onDataReady(cached, true);
            });
        } else if (listener != null) {
            // With no cached page, the progress stays visible until the request ends.
            MyApp.ACTIVITY.runOnUiThread(() -> listener.setProgressVisibility(View.VISIBLE));
        }

        if (Utils.isNetworkAvailable()) {
            String api = endPoint;
            if (!api.contains("?")) {
                api += "?";
            } else {
                api += "&";
            }
            api += "platform=mobile&target=android";
            // build an http request
            final Request request = new Request.Builder()
                    .url(api).build();

            // make a call
            final String finalData = data;

            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (MyApp.ACTIVITY == null || listener == null) return;
                    // The cached page, if any, was already delivered, so a 404 only hides the
                    // progress and reports no new data.
                    if (response.code() == 404) {
                        response.close();
                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            listener.setProgressVisibility(View.GONE);
                            listener.onNoNewData();
                        });
                    } else if (response.code() == 403 && !MyApp.API_BASE.equals(API_FALLBACK)) {
                        response.close();
                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            MyApp.API_BASE = API_FALLBACK;
                            listener.getData(endPoint);
                        });
                    } else {
                        String webData;
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                webData = response.body().string();
                            } else {
                                webData = "";
                                response.close();
                            }
                        } catch (Exception e) {
                            // Any exception while reading the body becomes null and is handled as
                            // an empty result.
                            webData = null;
                        }

                        if (webData == null || webData.isEmpty()) {
                            MyApp.ACTIVITY.runOnUiThread(() -> {
                                listener.onResultEmpty();
                                listener.setProgressVisibility(View.GONE);
                            });
                            return;
                        }
                        final List<T> result = convertToJsonList(webData, new TypeToken<Page>() {
                        }.getType());
                        if (Utils.exists(result)) {
                            DatabaseHelper.setCache(MyApp.ACTIVITY, key, webData);
                        }
                        // switch to ui thread to return the data
                        final String finalWebData = webData;

                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            listener.setProgressVisibility(View.GONE);
                            // Compares raw text with the cached copy, so any changed character
                            // counts as new data. The parsed Page is delivered even when the list
                            // is skipped; an answer that is no page is an empty result.
                            if (Utils.exists(result) && !finalWebData.equals(finalData)) {
                                listener.onDataReady(result, false);
                            }
                            if (Utils.exists(result))
                                listener.onDataReady(result.get(0));
                            else
                                listener.onResultEmpty();
                        });
                        // Reached only with a non-empty body, which needs a successful reply whose
                        // body was non-null.
                        response.body().close();
                    }
                }

                @Override
                public void onFailure(final Call call, final IOException e) {
                    // error occurred
                    if (MyApp.ACTIVITY == null || listener == null) return;
                    // Only the exact message "timeout" reloads. Other failures just hide the
                    // progress, because cached data was already shown.
                    if (Utils.exists(e.getMessage()) && e.getMessage().equals("timeout")) {
                        MyApp.ACTIVITY.runOnUiThread(() -> listener.getData(endPoint));
                    } else {
                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            try {
                                listener.setProgressVisibility(View.GONE);
                            } catch (Exception ignored) {
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Does nothing, and calls no listener, when the network is down. onDataReady receives the raw
     * body text, "" for a non-success status, or null if reading failed. A transport failure only
     * hides the progress.
     */
    public static void PostData(String url, String jsonBody, final PostListener listener) {
        if (Utils.isNetworkAvailable()) {
            if (listener != null)
                listener.setProgressVisibility(true);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonBody
            );

            final Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // error occurred
                    if (MyApp.ACTIVITY != null && listener != null) {
                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            try {
                                listener.setProgressVisibility(false);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (listener != null && MyApp.ACTIVITY != null) {
                        String webData;
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                webData = response.body().string();
                            } else {
                                webData = "";
                            }
                            // The body is closed on both the success and the non-success path once
                            // it has been read.
                            if (response.body() != null) {
                                response.body().close();
                            }
                        } catch (Exception e) {
                            webData = null;
                        }

                        final String finalWebData = webData;
                        MyApp.ACTIVITY.runOnUiThread(() -> {
                            listener.setProgressVisibility(false);
                            listener.onDataReady(finalWebData);
                        });
                    } else {
                        // With no listener or activity, the reply is closed without being read.
                        response.close();
                    }
                }
            });
        }
    }

}
