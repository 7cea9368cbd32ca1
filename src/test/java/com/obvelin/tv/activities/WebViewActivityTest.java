/*
 * Robolectric tests for the in-app web screens: WebViewActivity opened through
 * MediaHelper.startWebView or directly by intent, the PDF viewer, and MediaWebViewActivity. They
 * check the URL loaded, WebSettings flags, requested orientation, layout ratio, link handling and
 * share text. startWebView calls MediaHelper while a SettingsActivity is running and builds
 * whatever screen that call started from it. shared presses share and unwraps the chooser to
 * return the text offered.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvelin.tv.AppTestBase;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestBase {

    /** Opens the url as the main menu's web items do, and returns the screen it starts. */
    private Activity startWebView(String url, String title) {
        Activity from = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MediaHelper.startWebView(url, title, true, true, true);
        return startNext(from);
    }

    private static String shared(Activity activity) {
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser intent wraps the actual share intent under EXTRA_INTENT, and the text to
        // share is read from that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void menuWebLinkLoadsInPortraitWithZoom() {
        // Opened the menu way, the page loads unchanged, with JavaScript, zoom controls, overview
        // mode and a wide viewport, uses the cache before the network, and leaves orientation
        // free.
        Activity web = startWebView(root + "media/poll.html", "");
        WebView webView = web.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        assertEquals(root + "media/poll.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled() && settings.getBuiltInZoomControls() && settings.getLoadWithOverviewMode() && settings.getUseWideViewPort());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, web.getRequestedOrientation());
    }

    @Test
    public void landscapeModeFramesThePageAt16By9() {
        // Opened directly with only a url extra, the same page is forced to landscape, framed at
        // 16:9, uses the default cache mode, and has DOM storage and automatic window opening.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(MyApp.getSharedContext(), WebViewActivity.class)
                .putExtra("url", root + "media/poll.html")).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        assertEquals(root + "media/poll.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
        assertEquals("16:9", ((ConstraintLayout.LayoutParams) webView.getLayoutParams()).dimensionRatio);
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getJavaScriptCanOpenWindowsAutomatically());
        // Reporting 100 percent progress through the chrome client is what the screen hides its
        // progress bar on.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, web.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void pdfLinkOpensTheDocsViewerWithShare() throws Exception {
        String pdf = root + "media/report.pdf?x=1&y=2";
        Activity viewer = startWebView(pdf, "Report");
        WebView webView = viewer.findViewById(R.id.webView);
        // The PDF loads through the Google Docs viewer, with the whole URL encoded so its own ?
        // and & stay inside the url parameter (for example & becomes %26).
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(pdf, "utf-8"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("Report\n" + pdf, shared(viewer));
        // Links to other apps leave the viewer; web links stay in it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:123 / more"));
        assertEquals("tel:123", shadowOf(viewer).getNextStartedActivity().getDataString());
        // False lets the WebView load an ordinary web link in place.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, root + "media/page.html"));
    }

    @Test
    public void mediaWebViewSharesOnlyAShareableLink() {
        Intent intent = new Intent(MyApp.getSharedContext(), MediaWebViewActivity.class)
                .putExtra(MediaWebViewActivity.EXTRA_URL, root + "media/poll.html").putExtra(MediaWebViewActivity.EXTRA_TITLE, "Poll");
        Activity plain = Robolectric.buildActivity(MediaWebViewActivity.class, intent).setup().get();
        WebView webView = plain.findViewById(R.id.webView);
        assertEquals(root + "media/poll.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().getDomStorageEnabled());
        // Without a shareable link the share button is gone.
        assertEquals(View.GONE, plain.findViewById(R.id.share).getVisibility());

        Activity shareable = Robolectric.buildActivity(MediaWebViewActivity.class,
                new Intent(intent).putExtra(MediaWebViewActivity.EXTRA_SHAREABLE_LINK, "https://newsportal.example/poll")).setup().get();
        assertEquals("Poll\nhttps://newsportal.example/poll", shared(shareable));
    }
}
