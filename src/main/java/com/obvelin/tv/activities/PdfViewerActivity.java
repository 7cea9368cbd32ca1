/*
 * Displays a document from the url extra by loading an online viewer page that gets the
 * URL-encoded address as a query parameter, with zoom and overview layout enabled. Network links
 * load inside the WebView. Other schemes go to the system through ACTION_VIEW, at most once per
 * main-thread turn. A share button appears only when a shareable_link extra is given, and tapping
 * the toolbar title acts as back.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PdfViewerActivity extends CustomBaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHAREABLE_LINK = "shareable_link";
    public static final String EXTRA_TITLE = "title";
    private WebView webView;
    private View shareImageView;
    private TextViewWithFont toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        webView = findViewById(R.id.webView);
        shareImageView = findViewById(R.id.share);
        toolbarTitle =findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(v -> onBackPressed());
        String url = getIntent().getStringExtra(EXTRA_URL);
        String shareableLink = getIntent().getStringExtra(EXTRA_SHAREABLE_LINK);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        if(Utils.exists(url)){
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webSettings.setUseWideViewPort(true);

            webSettings.setBuiltInZoomControls(true);


            webSettings.setLoadWithOverviewMode(true);

            // Cached copies are used when present, even if stale; the network is used only when no
            // cached copy exists.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setUseWideViewPort(true);

            webView.setWebViewClient(new WebViewClient(){
                // Set after a hand-off and cleared by a posted task, so repeated calls within the
                // same main-loop pass start only one activity.
                boolean isHandled = false;
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // http and https URLs return false and load in place.
                    if(URLUtil.isNetworkUrl(url))
                        return false;
                    else {
                        try {
                            if(isHandled)
                                return true;
                            String unsupported_url = url;
                            // Everything from the first " / " onward is dropped before parsing;
                            // for example, "tel:123 / x" becomes "tel:123".
                            if (url.contains(" / ")) {
                                unsupported_url = url.substring(0, url.indexOf(" / "));
                            }

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(unsupported_url)));
                            isHandled = true;
                            new Handler().post(()->{isHandled = false;});
                            return true;
                        } catch (Exception e) {

                            // When no activity handles the URI or parsing fails, returning false
                            // lets the WebView try to load the URL itself.
                            return false;

                        }
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // File chooser requests get the base WebChromeClient behaviour unchanged.
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

                }
            });

            String viewerUrl  = null;
            try {
                // Encoding keeps the document's own query characters apart from the viewer's
                // parameters; for example, a=b&c becomes a%3Db%26c.
                viewerUrl = "https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // viewerUrl is null only if encoding failed; nothing loads then.
            if (!TextUtils.isEmpty(viewerUrl)) {
                webView.loadUrl(viewerUrl);
            }
        }

            // The share button's visibility and listener are set whether or not a url was given.
            if (Utils.exists(shareableLink)) {
                shareImageView.setOnClickListener(v -> MyApp.shareContent(this, title, shareableLink));
                shareImageView.setVisibility(View.VISIBLE);
            } else {
                shareImageView.setVisibility(View.GONE);
            }


    }
}
