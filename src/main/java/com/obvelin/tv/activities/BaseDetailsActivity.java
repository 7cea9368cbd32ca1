/*
 * Post details screen built around one field, post, which stays null until a post is first shown.
 * onCreate binds the views and either shows the post passed in the extras or asks the API for it
 * through detailsListener. showPost fills the header, cover, share button, content fragment, metas
 * and tags. The first time it runs, it also records analytics and loads the related widgets.
 * detailsListener reads post to decide whether an empty or failed answer closes the screen, and
 * close decides whether leaving goes back or into MainActivity.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.MetaViewHolder;
import com.obvelin.tv.adapters.viewholders.TermViewHolder;
import com.obvelin.tv.fragments.SubPostsFragment;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.interfaces.APIRequestListener;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.models.settings.AnalyticsSettings;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.presenters.GenerateWidgetPresenter;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.FooterWidget;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Post details screen. Shows the "post" extra, or loads the post of the "postid" extra from the API
 * (its page's details block) while "post_title" shows. Related posts come from the post's down
 * relatives and are drawn as widgets.
 */
public class BaseDetailsActivity extends CustomBaseActivity {
    private Post post;
    private String postId;
    private ViewOptions viewOptions;
    private boolean isNotification;
    private TextView title;
    private TextView upRelative;
    private ImageView image;
    private FooterWidget footerWidget;
    private View share;
    private View progressBar;
    private LinearLayout metas;
    private LinearLayout tags;
    private LinearLayout related;
    private GenerateWidgetPresenter generateWidgetPresenter = new GenerateWidgetPresenter();

    /**
     * Answers for the postId request. Each path that brings no post closes the screen with a
     * not-found toast, but only while nothing is shown yet. If a post already shows, for example
     * from a cached answer, an empty later answer leaves it in place.
     */
    private APIRequestListener<Page> detailsListener = new APIRequestListener<Page>() {
        @Override
        public void onDataReady(List<Page> pages, boolean fromCache) {
            // Only the first page's details-style widget is used; null or empty pages give null
            // here.
            Post loaded = Utils.exists(pages) ? pages.get(0).getWidgetOfStyleDetails() : null;
            if (loaded != null) {
                // A second answer, such as fresh data after a cached one, calls showPost again:
                // the views are redrawn, but post is no longer null, so analytics and relations
                // are not repeated.
                showPost(loaded);
            } else if (post == null) {
                close(true);
            }
        }

        @Override
        public void onNoNewData() {
            if (post == null) close(true);
        }

        @Override
        public void onResultEmpty() {
            if (post == null) close(true);
        }

        @Override
        public void getData(String url) {
            // The address is rebuilt from postId with this same listener, rather than taken from
            // the url argument.
            ApiHelper.LoadPage(ApiHelper.getPostDetails(postId), this);
        }

        @Override
        public void setProgressVisibility(int state) {
            // Forwards the request's loading state to the screen's progress bar.
            progressBar.setVisibility(state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Utils.setSystemBarColor(this, R.color.page_background);
        Utils.setLightStatusBar(getWindow().getDecorView(), this);
        title = findViewById(R.id.title);
        upRelative = findViewById(R.id.up_relative);
        image = findViewById(R.id.image);
        footerWidget = findViewById(R.id.footer_widget);
        share = findViewById(R.id.share);
        progressBar = findViewById(R.id.progress_bar);
        metas = findViewById(R.id.details_metas);
        tags = findViewById(R.id.details_tags);
        related = findViewById(R.id.details_related);
        // The toolbar title works as a back button, so it goes through close(false) like the
        // system back key.
        findViewById(R.id.toolbar_title).setOnClickListener(v -> onBackPressed());

        Intent intent = getIntent();
        // Read before any post is shown, because close uses it to pick where the screen leads.
        isNotification = intent.getBooleanExtra(Constants.IS_NOTIFICATION, false);
        viewOptions = (ViewOptions) intent.getSerializableExtra(Constants.VIEW_OPTIONS);
        Post extra = (Post) intent.getSerializableExtra(Constants.POST);
        // With a post extra, no details request is made and postId stays null; only this path
        // calls the tracking API.
        if (extra != null) {
            ApiHelper.executeTrackingAPI(extra.PublicId);
            showPost(extra);
        } else {
            postId = intent.getStringExtra(Constants.POST_ID);
            // The passed title shows while the request runs; showPost later replaces it with the
            // loaded post's title.
            title.setText(intent.getStringExtra(Constants.POST_TITLE));
            ApiHelper.LoadPage(ApiHelper.getPostDetails(postId), detailsListener);
        }
    }

    private void showPost(Post item) {
        // An answer that arrives after close has begun finishing the screen does not touch its
        // views.
        if (isFinishing()) return;
        // Must be computed before post is overwritten, since it marks the first post shown on this
        // screen.
        boolean first = post == null;
        post = item;
        title.setText(post.Title);
        // Dates are hidden only when view options exist and ask for it; null options show them.
        footerWidget.showDetailsFooter(post, viewOptions != null && viewOptions.hideDate);
        footerWidget.updateSeparatorVisibility();

        Post parent = post.getParent();
        // The parent link shows for a post with a parent unless view options turn showUpRelative
        // off; null options count as on.
        boolean showParent = parent != null && (viewOptions == null || viewOptions.showUpRelative);
        upRelative.setVisibility(showParent ? View.VISIBLE : View.GONE);
        if (showParent) {
            upRelative.setText(parent.Title);
            upRelative.setOnClickListener(v -> parent.startPostDetails(this));
        }

        Media cover = MediaHelper.getCoverImage(post, viewOptions);
        String url = cover != null ? MediaHelper.generateImageURL(cover, 90, 800, viewOptions) : null;
        // The image view is hidden when the post has no cover or the generated URL comes out
        // empty.
        image.setVisibility(Utils.exists(url) ? View.VISIBLE : View.GONE);
        if (Utils.exists(url)) {
            Picasso.get().load(url).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
            // Tapping the cover plays the post as a one-item list at index 0 when it has main
            // media; otherwise it opens the image gallery.
            image.setOnClickListener(v -> {
                if (post.getMainMedia() != null) {
                    MediaHelper.startMedia(Collections.singletonList(post), 0);
                } else {
                    MediaHelper.startImageViewerGallery(post);
                }
            });
        }

        share.setVisibility(Utils.exists(post.getSharableLink()) ? View.VISIBLE : View.GONE);
        share.setOnClickListener(v -> MyApp.shareContent(this, post.Title, post.getSharableLink()));

        // These three are rebuilt on every call. metas and tags clear their containers first, so a
        // second showPost does not duplicate rows.
        showContent();
        showMetas();
        showTags();

        if (first) {
            // The post type code falls back to an empty string when the post has no type.
            AnalyticsHelper.TrackPostDetails(new AnalyticsSettings("5",
                    post.PostType != null ? post.PostType.Code : ""), post.Title, post.PublicId);
            // Relations need a PublicId. Because this runs only for the first post, related
            // widgets are added to the container once.
            if (Utils.exists(post.PublicId)) {
                ApiHelper.LoadPage(ApiHelper.getPostRelations(post.PublicId), new APIRequestListener<Page>() {
                    @Override
                    public void onDataReady(List<Page> pages, boolean fromCache) {
                        if (Utils.exists(pages) && pages.get(0).widgets != null) {
                            generateWidgetPresenter.addWidgets(BaseDetailsActivity.this, pages.get(0).widgets, related);
                        }
                    }
                });
            }
        }
    }

    /**
     * The post's own body (its title already shows above) followed by its sub-posts.
     */
    private void showContent() {
        ArrayList<Post> items = new ArrayList<>();
        if (Utils.exists(post.Content)) {
            // The body entry copies only Content and Medias; the title is left out because the
            // header already shows it.
            Post body = new Post();
            body.Content = post.Content;
            body.Medias = post.Medias;
            items.add(body);
        }
        // Sub-posts follow the body. A post with neither gives the fragment an empty list.
        if (Utils.exists(post.SubPosts)) {
            items.addAll(post.SubPosts);
        }
        SubPostsFragment fragment = new SubPostsFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.SUBPOSTS, items);
        fragment.setArguments(args);
        // replace swaps out any fragment from an earlier showPost. commitAllowingStateLoss lets an
        // answer that arrives after the state is saved still commit.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.details_content, fragment).commitAllowingStateLoss();
    }

    private void showMetas() {
        metas.removeAllViews();
        List<Meta> list = post.getMetas();
        if (!Utils.exists(list)) return;
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.details_meta_item, metas, false);
            // Only the last meta gets true: with three metas, that is i == 2.
            new MetaViewHolder(view).setValues(list.get(i), i == list.size() - 1);
            metas.addView(view);
        }
    }

    private void showTags() {
        tags.removeAllViews();
        List<Term> list = post.getTags();
        if (!Utils.exists(list)) return;
        // Each tag row gets the post type code, or an empty string when the post has no type.
        String type = post.PostType != null ? post.PostType.Code : "";
        for (Term term : list) {
            View view = LayoutInflater.from(this).inflate(R.layout.details_term_item, tags, false);
            new TermViewHolder(view).setValues(term, type);
            tags.addView(view);
        }
    }

    /**
     * Leaves the screen; opened from a notification (or as the task's only screen) it leads into
     * the app instead of out of it.
     */
    private void close(boolean notFound) {
        if (notFound) {
            // The toast appears only when no post could be loaded, not on an ordinary back press.
            Toast.makeText(this, R.string.no_result_found, Toast.LENGTH_LONG).show();
        }
        // When the screen came from a notification or has nothing below it in the task,
        // MainActivity is started and finishAffinity closes this task's screens.
        if (isNotification || isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through close, so it follows the same notification and task-root rule
        // without a toast.
        close(false);
    }
}
