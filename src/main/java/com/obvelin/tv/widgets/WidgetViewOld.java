/*
 * Builds a widget section as a RecyclerView of posts whose layout manager, decoration and paging
 * come from the widget's style. downloadAndLoad drives the setup: it inflates the layout, fills
 * the post list from the widget or requests its MoreLink, configures the RecyclerView, then sets
 * up the load-more button. Further pages come either from that button or, in horizontal lists,
 * from scrolling near the end. Both paths go through loadMoreListener, which appends results to
 * the adapter and advances widget.LoadMoreLink. isLoading, updated by the listener's progress
 * callback, keeps the scroll path from firing overlapping requests.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.PostsAdapter;
import com.obvelin.tv.enums.LayoutType;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.BaseDesign;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.GravitySnapHelper;
import com.obvelin.tv.utils.MyDividerItemDecoration;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WidgetViewOld extends RelativeLayout {
    private LinearLayout mainLayout;
    private RecyclerView recyclerView;
    private PostsAdapter adapter;
    /**
     * Filled only in manageAdapter and used for the post count that decides whether the load-more
     * button may show; the adapter is given the widget itself.
     */
    private List<Post> posts = new ArrayList<>();
    private View loadMoreButton;
    private View progressBar;
    private RecyclerView.LayoutManager layoutManager;
    private Widget widget;
    private BaseDesign design;

    /**
     * Set in manageRecyclerView and read by manageLoadMore, loadMore and the listener's result
     * handling.
     */
    private boolean loadMoreVisible = false;
    private boolean isLoading = false;

    /**
     * The constructors inflate nothing; child views exist only after downloadAndLoad has run.
     */
    public WidgetViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetViewOld(Context context) {
        super(context);
    }

    public WidgetViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void downloadAndLoad(Widget widget) {
        this.widget = widget;
        // The style is lowercased, or defaults to Styles.LIST when absent, before it is handed to
        // BaseDesign together with the widget's post count.
        this.design = new BaseDesign(Utils.exists(this.widget.getStyle()) ? this.widget.getStyle().toLowerCase() : Styles.LIST, this.widget.postCount());
        // The order matters: manageAdapter needs the recycler found in initializeView,
        // manageRecyclerView counts the posts manageAdapter added, and manageLoadMore reads the
        // loadMoreVisible flag that manageRecyclerView sets.
        initializeView();
        manageAdapter();
        manageRecyclerView();
        manageLoadMore();
    }

    private void initializeView() {
        inflate(getContext(), R.layout.list_widget_layout, this);
        mainLayout = findViewById(R.id.main_layout);
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress_bar);
        loadMoreButton = findViewById(R.id.load_more_button);

        HeaderWidget headerWidget = findViewById(R.id.header_widget);


        if (widget.ViewOptions != null && Utils.exists(widget.ViewOptions.itemBackground))
            mainLayout.setBackgroundColor(Utils.getColor(widget.ViewOptions.itemBackground));

        // The header shows only when the widget has a title and also has Posts or Terms.
        if (headerWidget != null)
            if (Utils.exists(this.widget.getTitle()) && (Utils.exists(this.widget.Posts) || Utils.exists(this.widget.Terms))) {
                headerWidget.setVisibility(VISIBLE);
                headerWidget.setupHeader(this.widget);
            } else {
                headerWidget.setVisibility(GONE);
            }


    }

    private void manageRecyclerView() {
        int gravity = Gravity.TOP;
        // Example: two or more posts allow the button, while one post or none keeps it off.
        // Horizontal lists override this below and page by scrolling instead.
        loadMoreVisible = Utils.exists(posts) && posts.size() > 1;
        if (design.isGrid()) {
            layoutManager = new GridLayoutManager(getContext(), design.numColumns);
            recyclerView.setNestedScrollingEnabled(false);
        } else if (design.layoutType == LayoutType.Staggered) {
            layoutManager = new StaggeredGridLayoutManager(design.numColumns, StaggeredGridLayoutManager.VERTICAL);
        } else if (design.layoutType == LayoutType.VerticalList) {
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setNestedScrollingEnabled(false);
        } else if (design.layoutType == LayoutType.HorizontalList) {
            loadMoreVisible = false;
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            gravity = Gravity.START;
            recyclerView.setScrollbarFadingEnabled(true);
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int totalItemCount, pastVisibleItems;
                int threshold = 4;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Checks only when dx is negative. A request fires once the first visible item
                    // is within threshold of the end: 20 items with item 16 first visible gives 4
                    // + 16 >= 20. isLoading blocks repeat requests while one is in flight, and a row
                    // past its last page has no link to request.
                    if (dx < 0) {
                        totalItemCount = layoutManager.getItemCount();
                        // The cast holds because this listener is only attached in the horizontal
                        // branch, where layoutManager is a LinearLayoutManager.
                        pastVisibleItems = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (!isLoading && Utils.exists(widget.LoadMoreLink) && (threshold + pastVisibleItems) >= totalItemCount) {
                            loadMoreListener.getData(widget.LoadMoreLink);
                        }
                    }
                }
            });
        }
        // Divider lines are skipped for designs whose styles include the image list item layout.
        if (!design.styles.contains(R.layout.item_list_image)) recyclerView.addItemDecoration(new MyDividerItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        //this will enable the effect of scrolling by item position, not the pixel
        new GravitySnapHelper(gravity)
                .attachToRecyclerView(recyclerView);
    }

    private void manageLoadMore() {
        // When the flag is false or the layout has no button, the button keeps whatever visibility
        // the layout gives it.
        if (loadMoreVisible && loadMoreButton != null) {
            if (Utils.exists(widget.LoadMoreLink)) {
                this.loadMoreButton.setVisibility(VISIBLE);
                this.loadMoreButton.setOnClickListener(view -> loadMore());
            } else {
                this.loadMoreButton.setVisibility(GONE);
            }
        }
    }

    public void loadMore() {
        if (loadMoreVisible && Utils.exists(widget.LoadMoreLink)) {
            loadMoreListener.getData(widget.LoadMoreLink);
            // INVISIBLE rather than GONE keeps the button's space while the request runs;
            // onDataReady or onResultEmpty then shows or hides it.
            if (loadMoreButton != null) loadMoreButton.setVisibility(INVISIBLE);
        }
    }

    private void manageAdapter() {
        adapter = new PostsAdapter(getContext(), design, widget);
        recyclerView.setAdapter(adapter);

        // A single Post takes precedence over the Posts list. When only MoreLink exists, posts
        // stays empty, so loadMoreVisible later ends up false; when there is nothing at all, the
        // whole widget is hidden.
        if (widget.Post != null) {
            posts.add(widget.Post);
            adapter.notifyDataSetChanged();
        } else if (widget.Posts != null) {
            posts.addAll(widget.Posts);
            adapter.notifyDataSetChanged();
        } else if (Utils.exists(widget.MoreLink)) {
            loadMoreListener.getData(widget.MoreLink);
        } else {
            setVisibility(GONE);
        }
    }

    private RequestListener<Page> loadMoreListener = new RequestListener<Page>() {

        @Override
        public void setProgressVisibility(int visibility) {
            progressBar.setVisibility(visibility);
            // isLoading mirrors the progress bar, which is how the scroll listener knows a request
            // is in flight.
            isLoading = visibility == View.VISIBLE;
        }

        @Override
        public void getData(String url) {
            // The URL is resolved through ApiHelper.getAPIUrl, and this listener receives the
            // callbacks for the request.
            ApiHelper.LoadPage(ApiHelper.getAPIUrl(url), this);
        }

        @Override
        public void onDataReady(Page result) {
            // Only the first widget of the returned page is used. Storing its LoadMoreLink makes
            // the next request fetch the following page, and an absent link stops both the button
            // and the scroll paging.
            if (result != null && result.widgets != null && Utils.exists(result.widgets.get(0).Posts)) {
                adapter.appendPosts(result.widgets.get(0));
                widget.LoadMoreLink = result.widgets.get(0).LoadMoreLink;
                adapter.notifyDataSetChanged();
                if (loadMoreButton != null) {
                    if (Utils.exists(result.widgets.get(0).LoadMoreLink) && loadMoreVisible) {
                        loadMoreButton.setVisibility(VISIBLE);
                    } else {
                        loadMoreButton.setVisibility(GONE);
                    }
                }
            }
        }

        @Override
        public void onDataReady(List<Page> result, boolean byCache) {

        }

        @Override
        public void onResultEmpty() {
            if (loadMoreButton != null) {
                loadMoreButton.setVisibility(GONE);
            }
        }

        @Override
        public void onNoNewData() {

        }

    };

}
