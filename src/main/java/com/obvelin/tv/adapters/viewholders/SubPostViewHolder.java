/*
 * Shows one sub-post as a styled HTML page in a WebView, with an optional media gallery below it.
 * The constructor sets up the WebView once per holder, and loadValues is called on each bind to
 * rebuild the page from the post. Link clicks inside the page never navigate the WebView itself:
 * YouTube links go to the player, links containing the site's home address go to in-app link
 * handling, and everything else opens in the in-app web view.
 */
package com.obvelin.tv.adapters.viewholders;

import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.DynamicLinkActivity;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.GalleryLayout;

import java.net.URLDecoder;

public class SubPostViewHolder extends RecyclerView.ViewHolder {
    private GalleryLayout gallery;
    private WebView content;
    private View view;

    public SubPostViewHolder(View itemView) {
        super(itemView);
        gallery = itemView.findViewById(R.id.gallery);
        content = itemView.findViewById(R.id.web_content);
        content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        content.getSettings().setJavaScriptEnabled(true);
        content.getSettings().setDomStorageEnabled(true);
        content.getSettings().setAllowFileAccess(true);
        content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        content.setWebChromeClient(new WebChromeClient());
        view = itemView;


        // Returns true on every path, so the WebView never loads a clicked link itself.
        content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {


                    if (url.contains("youtube") || url.contains("youtu.be")) {
                        int index = url.indexOf("?v=");
                        String id;
                        if (index > 0) {
                            id = url.substring(index + 3);
                        } else {
                            id = url.replace("https://www.youtube.com/embed/", "")
                                    .replace("http://www.youtube.com/embed/", "");
                        }
                        MediaHelper.startYoutube(id);
                        return true;
                    }

                    if (url.contains(MyApp.getSharedContext().getString(R.string.website_home))) {

                        // Checks the host again, because the earlier contains test matches the
                        // home address anywhere in the URL, including its path or query. A match
                        // found only outside the host is consumed and does nothing.
                        String domain = URLDecoder.decode(Uri.parse(url).getAuthority(), "UTF-8");
                        if (domain.contains(MyApp.getSharedContext().getResources().getString(R.string.website_home))) {
                            DynamicLinkActivity.openDynamicLink(MyApp.ACTIVITY, url);
                        }
                        return true;
                    }
                    MediaHelper.startWebView(url, "", true, true, true);
                    return true;
                } catch (Exception ex) {
                    MediaHelper.startWebView(url, "", true, true, true);
                    return true;
                }
            }
        });

        content.getSettings().setAppCacheEnabled(true);
    }

    public void loadValues(Post post) {
        int color = MyApp.getSharedContext().getResources().getColor(R.color.subpost_background);
        // Drops the alpha byte from the colour's hex form. For an opaque 0xFF112233 the string
        // "ff112233" has 8 characters, so substring(2) gives "#112233". A string shorter than 7
        // characters is used whole.
        String hexColor = "#" + Integer.toHexString(color).substring(Integer.toHexString(color).length() < 7 ? 0 : 2);
        String directionCss = view != null && view.getResources().getBoolean(R.bool.is_rtl) ? "direction:rtl;" : "";
        String head = "<head><style type=\"text/css\">@font-face {font-family: 'muna_new';src: url('file:///android_asset/muna_new.ttf');} body,p,span,a {line-height:150%!important;font-family:'muna_new'!important;font-size: 18px!important;"
                + directionCss + "background:" + hexColor + ";padding:0!important;} img {height: auto!important;max-width: 100%!important;}iframe {width:100%!important;height:auto;}</style>"
                + (Utils.exists(post.Content) && post.Content.contains("platform.twitter.com/widgets") ? "<script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script>" : "")
                + "</head>";

        String body = "<html>" + head + "<body>" + cleanHTML(Utils.exists(post.Title) ? "<h4 ><strong>" + post.Title + "</strong></h4>" : "")
                + "<p class='summary'>" + cleanHTML(Utils.exists(post.Content) ? post.Content : "") + "</p></body></html>";

        // The asset base URL lets relative references in the HTML resolve against the app's
        // bundled assets.
        content.loadDataWithBaseURL("file:///android_asset", body, "text/html", "UTF-8", "");

        // The gallery is hidden for posts without media, so a recycled holder does not keep the
        // previous post's gallery.
        if (!Utils.exists(post.Medias)) {
            gallery.setVisibility(View.GONE);
        } else {
            gallery.setVisibility(View.VISIBLE);
            gallery.loadGallery(post.getGallery());
        }
    }

    private String cleanHTML(String html) {
        return html.replaceAll("src=\\\"//", "src=\\\"http://");
    }
}
