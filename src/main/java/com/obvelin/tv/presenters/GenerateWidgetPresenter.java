/*
 * Fills a LinearLayout with one view per widget: widgets with posts or content become a big slider
 * or a WidgetViewOld, "webview" widgets get a single shared WebView, and ad widgets load an
 * interstitial or an inline ad. State carries over between addWidgets calls: the WebView and its
 * last navigated URL, the interstitial to show later, the ad widget Ids already handed out, and
 * the load-more target, which is the last WidgetViewOld added. Inside the WebView, share links
 * open a chooser, network URLs load in place and other schemes go to external apps.
 */
package com.obvelin.tv.presenters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.InterstitialAd;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.SliderBigWidget;
import com.obvelin.tv.widgets.WidgetViewOld;

import java.util.ArrayList;
import java.util.List;

public class GenerateWidgetPresenter {

    /**
     * Ad widget Ids already passed to AdsHelper.handleAd; filled by isAdLoaded and kept for the
     * presenter's lifetime.
     */
    private List<String> loadedAds = new ArrayList<>();

    public interface LoadMoreCallback {
        void loadMore();
    }

    /**
     * Only the most recently loaded interstitial is kept; showInterstitialAd displays it once it
     * is loaded.
     */
    private InterstitialAd interstitialAd;
    private LoadMoreCallback loadMoreCallback;

    public void addWidgets(final Activity activity, List<Widget> widgets, LinearLayout rootLinearLayout) {
        if (activity == null || activity.isFinishing())
            return;

        // Clears the layout before the empty check, so an empty list leaves the layout empty.
        rootLinearLayout.removeAllViews();
        if(widgets.isEmpty())
            return;
        WidgetViewOld widgetView;

        for (Widget w : widgets) {
            if (w == null) continue;

            if (Utils.exists(w.Posts) || Utils.exists(w.Content)) {
                if (w.isStyleBigSlider()) {
                    SliderBigWidget pager = new SliderBigWidget(MyApp.ACTIVITY);
                    pager.loadPosts(w);
                    rootLinearLayout.addView(pager);
                } else {
                    widgetView = new WidgetViewOld(MyApp.ACTIVITY);
                    widgetView.downloadAndLoad(w);

                    if (widgetView.getParent() == null) {
                        rootLinearLayout.addView(widgetView);
                        // Reassigned for each WidgetViewOld added, so loadMore() reaches the last
                        // one in the list.
                        loadMoreCallback = widgetView::loadMore;
                    }
                }
            } else if (w.getStyle().equalsIgnoreCase("webview")) {

                // The WebView is reloaded and reused only once lastLoadedUrl is set, which happens
                // when a link inside it navigates to a network URL; a WebView that has only run
                // its first loadUrl is rebuilt.
                if (webView != null && !TextUtils.isEmpty(lastLoadedUrl)) {
                    webView.reload();
                    rootLinearLayout.addView(webView);
                } else {

                    String url = w.ViewOptions != null && Utils.exists(w.ViewOptions.url) ? w.ViewOptions.url : "";

                    if (Utils.exists(url)) {
                        webView = new WebView(MyApp.ACTIVITY);

                        webView.setBackgroundColor(ContextCompat.getColor(activity, R.color.webview_background));
                        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                                MyApp.ACTIVITY.getWindowManager().getDefaultDisplay().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                        webView.setLayoutParams(webViewParams);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.setWebViewClient(new WebViewClient() {
                            // Blocks a second external intent while the first is being launched;
                            // it is cleared again on the next pass of the message loop.
                            boolean isHandled = false;

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                // Visible frame of the window, used to size slide pages to the
                                // screen.
                                Rect r = new Rect();
                                webView.getWindowVisibleDisplayFrame(r);
                                // if url contain slide keyword
                                if (url.contains("slide")) {
                                    // Height is the visible frame minus two toolbar heights minus
                                    // 75 px; for example, a 1920 px frame with a 168 px toolbar
                                    // gives 1920 - 336 - 75 = 1509 px.
                                    LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                                            MyApp.ACTIVITY.getWindowManager().getDefaultDisplay().getWidth(), r.height() - activity.getResources().getDimensionPixelSize(R.dimen.main_activity_toolbar_height) * 2-75);
                                    webView.setLayoutParams(webViewParams);
                                } else {
                                    LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                                            MyApp.ACTIVITY.getWindowManager().getDefaultDisplay().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                                    webView.setLayoutParams(webViewParams);
                                }
                                // notify listeners and scroll back to the top
                                new Handler().postDelayed(() -> {
                                    activity.sendBroadcast(new Intent("com.aletihadnew.distribution.web_view_loaded"));
                                    webView.scrollTo(0, 0);
                                }, 200);

                            }


                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                try {
                                    Uri uri = Uri.parse(url);
                                    // Links with share=true in the query open a text share chooser
                                    // instead of navigating; the shared text is the URL up to its
                                    // first '?', so the whole query, share flag included, is
                                    // dropped.
                                    if (uri != null && uri.isHierarchical()) {
                                        String shouldShare = uri.getQueryParameter("share");
                                        if ("true".equalsIgnoreCase(shouldShare)) {
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            String token[] = url.split("\\?");
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, token[0]);
                                            sendIntent.setType("text/plain");
                                            activity.startActivity(Intent.createChooser(sendIntent, null));
                                            return true;
                                        }
                                    }

                                    // Returning false lets the WebView load http and https links
                                    // itself; the URL is recorded so addWidgets can reuse this
                                    // WebView.
                                    if (URLUtil.isNetworkUrl(url)) {
                                        lastLoadedUrl = url;
                                        return false;
                                    } else {
                                        if (isHandled) return true;
                                        // Cuts the URL at the first " / " before handing it to an
                                        // external app.
                                        if (url.contains(" / ")) url = url.substring(0, url.indexOf(" / "));
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        isHandled = true;
                                        new Handler().post(() -> isHandled = false );
                                        return true;

                                    }

                                } catch (Exception e) {
                                    // do nothing: a link that no app opens is not loaded either
                                }
                                return true;

                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }


                        });

                        webView.setWebChromeClient(new WebChromeClient() {
                            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

                            }

                        });
                        webView.loadUrl(url);
                        rootLinearLayout.addView(webView);
                    }
                }
                // Webview widgets skip the ad handling below.
                continue;
            }
            // Interstitials load whatever else the widget holds; inline ads are added only for
            // widgets without posts or terms, and only the first time their Id is seen.
            if (w.Ad != null) {
                if (w.Ad.getType() == AdsType.INTERSTITIAL) {
                    interstitialAd = AdsHelper.loadAdmobInterstitial(w.Ad);
                } else {
                    if (!Utils.exists(w.Posts) && !Utils.exists(w.Terms) && !isAdLoaded(w.Id)) {
                        AdsHelper.handleAd(activity, w.Ad, rootLinearLayout);
                    }
                }
            }
        }
    }
    //variables web view
    private String lastLoadedUrl;
    private WebView webView;

    /**
     * Checks and records in one step: it returns true for an Id seen before, and otherwise adds
     * the Id and returns false, so the first query for any Id marks it as loaded.
     */
    private boolean isAdLoaded(String adWidgetId) {
        for (String s : loadedAds) {
            if (s.equals(adWidgetId)) {
                return true;
            }
        }
        loadedAds.add(adWidgetId);
        return false;
    }

    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Forwards to the last WidgetViewOld added by addWidgets, and does nothing before one exists.
     */
    public void loadMore() {
        if (loadMoreCallback != null) {
            loadMoreCallback.loadMore();
        }
    }
}
