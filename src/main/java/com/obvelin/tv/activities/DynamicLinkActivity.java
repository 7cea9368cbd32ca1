/*
 * Resolves an incoming deep link and shows its target. onCreate takes the link from the intent's
 * data URI, else from a deep_link extra, else from a Google App Invite lookup, and passes it to
 * DeeplinkPresenter.executeAPI. The presenter answers through the Callback. It can load the link
 * in the WebView, show a PageFragment of widgets, open post details or fall back to the splash
 * screen, switching the progress bar in the meantime. openDynamicLink starts this activity with an
 * explicit link.
 */
package com.obvelin.tv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.obvelin.tv.R;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.presenters.DeeplinkPresenter;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;

public class DynamicLinkActivity extends CustomBaseActivity {


    /**
     * Extra key that openDynamicLink writes and onCreate reads.
     */
    private static final String DEEP_LINK = "deep_link";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Built with the activity, before onCreate assigns webView and progressBar. The callbacks
     * therefore rely on those fields being set before executeAPI is first called.
     */
    private DeeplinkPresenter deeplinkPresenter = new DeeplinkPresenter(new DeeplinkPresenter.Callback() {
        @Override
        public void loadDeepLinkInWebView(String link){
                // With a plain WebViewClient set, links load inside this WebView instead of being
                // handed to another app.
                DynamicLinkActivity.this.webView.setWebViewClient(new WebViewClient());
                DynamicLinkActivity.this.webView.getSettings().setJavaScriptEnabled(true);
                DynamicLinkActivity.this.webView.setVisibility(View.VISIBLE);
                DynamicLinkActivity.this.webView.loadUrl(link);
            }

        @Override
        public void showProgress(boolean visible) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void launchSplashScreen() {
            startActivity(new Intent(getActivity(), SplashScreenActivity.class));
            // The splash and post-details routes both finish this activity, so Back does not
            // return to the link handler.
            finish();
        }

        @Override
        public void showPage(Page page){
            Fragment fragment = new PageFragment();
            Bundle args = new Bundle();
            // page.widgets must be Serializable at runtime, or this cast throws
            // ClassCastException.
            args.putSerializable("widgets", (Serializable) page.widgets);
            args.putBoolean("load_initial_widgets", true);
            fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_layout, fragment, fragment.toString());
            ft.commit();
        }

        @Override
        public void launchPostDetails(Post item, String referralUrl){
            startActivity(new Intent(getActivity(), BaseDetailsActivity.class).putExtra("post", item).putExtra("referralurl", referralUrl));
            finish();
        }

    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_link);
        Utils.setSystemBarColor(DynamicLinkActivity.this, R.color.colorPrimary);

        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view);
        String referralUrl = null;
        if(getIntent().getExtras() != null)
            referralUrl = getIntent().getExtras().toString();


        deeplinkPresenter.setReferralUrl(referralUrl);

        // The data URI takes priority over the extra. An empty URI string falls through to the
        // extra check.
        if(getIntent().getData() != null && Utils.exists(getIntent().getData().toString())){
            deeplinkPresenter.executeAPI(getIntent().getData().toString());
        } else if(getIntent().hasExtra(DEEP_LINK)){
            deeplinkPresenter.executeAPI(getIntent().getStringExtra(DEEP_LINK));
        } else {
            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle. Connection failures are ignored.
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {

                        }
                    })
                    .addApi(AppInvite.API)
                    .build();

            // With false, the invite API only returns the result and does not start the deep-link
            // activity itself, which leaves routing to the presenter.
            boolean autoLaunchDeepLink = false;

            AppInvite.AppInviteApi.getInvitation(googleApiClient, this, autoLaunchDeepLink)
                    .setResultCallback(
                            new ResultCallback<AppInviteInvitationResult>() {
                                @Override
                                public void onResult(@NonNull AppInviteInvitationResult result) {
                                    if (result.getStatus().isSuccess()) {
                                        deeplinkPresenter.executeAPI(AppInviteReferral.getDeepLink(result.getInvitationIntent()));
                                    } else {
                                        deeplinkPresenter.executeAPI(getIntent().getData().toString());
                                    }
                                }
                            });
        }
    }

    /**
     * Puts the link in the deep_link extra. With no data URI on this intent, onCreate picks up
     * that extra.
     */
    public static void openDynamicLink(Context context, String deepLink){
        Intent dynamicLinkIntent = new Intent(context, DynamicLinkActivity.class);
        dynamicLinkIntent.putExtra(DEEP_LINK, deepLink);
        context.startActivity(dynamicLinkIntent);
    }
}
