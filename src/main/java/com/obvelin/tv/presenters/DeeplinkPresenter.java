/*
 * Resolves a deep link URL into a screen for the Callback: a bare website home link goes to the
 * splash screen, and any other link is POSTed as a JSON object with a url field to the deeplink
 * endpoint. An empty reply opens the link in a web view. A page for which getWidgetOfStyleDetails
 * returns a post opens that post together with the stored referral URL. Any other page with
 * widgets is shown as is, and anything else, including JSON that does not parse, goes to the
 * splash screen.
 */
package com.obvelin.tv.presenters;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.utils.Utils;

public class DeeplinkPresenter {

    private static String getDeepLink() {
        return MyApp.getBaseAPIEndpoint() + "deeplink?platform=mobile&target=android";
    }

    private Callback callback;

    /**
     * Read only when the deeplink response arrives, so it must be set before then to reach
     * launchPostDetails.
     */
    private String referralUrl;

    public DeeplinkPresenter(Callback callback) {
        this.callback = callback;
    }

    public void setReferralUrl(String referralUrl) {
        this.referralUrl = referralUrl;
    }

    /**
     * True only when the authority contains the website_home string, the query is absent and the
     * path is absent or "/"; for example, a link to that host with path "/news" gives false. Parse
     * errors also give false.
     */
    private boolean isHomePageRequest(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getAuthority() != null
                    && uri.getAuthority().contains(MyApp.getSharedContext().getString(R.string.website_home))
                    && !Utils.exists(uri.getQuery())) {
                return !Utils.exists(uri.getPath()) || uri.getPath().equals("/");
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Returns null for malformed JSON, which executeAPI then treats like a page without widgets.
     */
    private Page parsePage(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<Page>(){}.getType());
        } catch (Exception e) {}
        return null;
    }

    public void executeAPI(final String deepLink) {
        if (isHomePageRequest(deepLink)) {
            callback.launchSplashScreen();
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("url", deepLink);
        ApiHelper.PostData(getDeepLink(), body.toString(), new PostListener() {
            @Override
            public void onDataReady(String response) {
                if (!Utils.exists(response)) {
                    callback.loadDeepLinkInWebView(deepLink);
                } else {
                    Page page = parsePage(response);
                    if (page != null && page.widgets != null && !page.widgets.isEmpty()) {
                        Post post = page.getWidgetOfStyleDetails();
                        if (post != null) callback.launchPostDetails(post, referralUrl);
                        else callback.showPage(page);
                    } else callback.launchSplashScreen();
                }
            }

            @Override
            public void setProgressVisibility(boolean showProgress) {
                callback.showProgress(showProgress);
            }
        });
    }

    public interface Callback {
        void showProgress(boolean visible);
        void launchSplashScreen();
        void launchPostDetails(Post post, String referrerUrl);
        void showPage(Page page);
        void loadDeepLinkInWebView(String url);
    }
}
