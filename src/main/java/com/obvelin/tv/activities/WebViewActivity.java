/*
 * Shows the page from the url extra in a full-screen WebView. By default the activity is forced to
 * landscape, the view is held at 16:9 and pinch gestures go to a PinchListener; the isPortrait
 * extra skips all of that. The enableZoom extra chooses between zoomable, cache-first page
 * settings and a black background with DOM storage enabled. The progress bar hides when loading
 * reaches 100, and the WebView is destroyed with the activity.
 */
package com.obvelin.tv.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvelin.tv.R;
import com.obvelin.tv.utils.PinchListener;

public class WebViewActivity extends CustomBaseActivity {
    String url = "";
    WebView webView;
    ProgressBar progressBar;
    float ratio = 1.2F;

    private void calculateRatio() {
        int width = getWindow().getDecorView().getWidth();
        // The arithmetic is integer: a 1920-pixel width gives 1080, a 1000-pixel width gives 562,
        // and the result replaces the 1.2 default.
        ratio = (width * 9 / 16);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean enableZoom = getIntent().getBooleanExtra("enableZoom", false);
        boolean isPortrait = getIntent().getBooleanExtra("isPortrait", false);
        // Full-screen and immersive flags are set before setContentView, so the layout starts
        // without system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        url = getIntent().getStringExtra("url");
        setTitle(getIntent().getStringExtra("post_title"));
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        if (!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
            // Fixes the WebView to a 16:9 shape inside its ConstraintLayout parent.
            params.dimensionRatio = "16:9";
            webView.setLayoutParams(params);
            // The pinch listener receives the WebView and the white overlay view to work on.
            ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new PinchListener(webView, findViewById(R.id.white_overlay)));
            webView.setOnTouchListener((v, event) -> {
                scaleGestureDetector.onTouchEvent(event);
                // Return false so other touch handling still runs.
                return false;
            });
            calculateRatio();
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = findViewById(R.id.progress_bar);
        if (enableZoom) {
            // Zoom mode turns on built-in zoom, fits the page to the width on load and prefers
            // cached content over the network.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setUseWideViewPort(true);
        } else {
            // Default mode uses a black background and normal cache rules, and enables
            // JavaScript-opened windows, automatic images and DOM storage.
            webView.setBackgroundColor(Color.BLACK);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate progress values leave the bar visible; it is hidden only when
                // progress reaches 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the activity is destroyed.
        webView.destroy();
    }
}
