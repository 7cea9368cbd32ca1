/*
 * Shows a web page from the url extra in an in-app WebView with JavaScript, DOM storage and
 * default caching enabled. A share button appears only when a shareable_link extra is present.
 * Tapping the toolbar title acts as back, and the WebView is destroyed along with the activity.
 */
package com.obvelin.tv.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;

public class MediaWebViewActivity extends CustomBaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHAREABLE_LINK = "shareable_link";
    public static final String EXTRA_TITLE = "title";
    private WebView webView;
    private View shareImageView;
    private TextViewWithFont toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_web_view);
        webView = findViewById(R.id.webView);
        shareImageView = findViewById(R.id.share);
        toolbarTitle =findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(v -> onBackPressed());
        String url = getIntent().getStringExtra(EXTRA_URL);
        String shareableLink = getIntent().getStringExtra(EXTRA_SHAREABLE_LINK);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        // With no url the WebView stays blank, while the title and share button still work.
        if (Utils.exists(url)) {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl(url);

        }
        if (Utils.exists(shareableLink)) {
            // Shares the link with the title extra, which may be null.
            shareImageView.setOnClickListener(v -> MyApp.shareContent(this, title, shareableLink));
            shareImageView.setVisibility(View.VISIBLE);
        } else {
            shareImageView.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity is destroyed.
        webView.destroy();
    }
}
