/*
 * Shows a page of widgets loaded from a menu item's URL, either as a screen or as a dialog.
 * LoadPagePresenter fetches the page and calls back refreshDone and progressVisibility, and
 * generateWidgets then asks GenerateWidgetPresenter to build the widget views into
 * widgetsContainer. The root view is cached and reused across view recreation, and isInitialized
 * stops the page from loading again when the view is recreated. Scroll position is broadcast so
 * other parts of the app can react, reaching the bottom asks the widget presenter for more, and a
 * broadcast receiver registered in onCreateView is unregistered in onDestroyView.
 */
package com.obvelin.tv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.models.settings.AnalyticsSettings;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.presenters.GenerateWidgetPresenter;
import com.obvelin.tv.presenters.LoadPagePresenter;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class PageFragment extends DialogFragment implements LoadPagePresenter.Callback {
    private ViewGroup mainLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View progressBar;
    private LinearLayout widgetsContainer;
    private NavigationMenuItem navigationMenuItem;
    private GenerateWidgetPresenter generateWidgetPresenter;
    /**
     * Set once a load has finished. It keeps the page from loading again when the cached view is
     * recreated.
     */
    private boolean isInitialized;
    private String title;
    private String style;
    private BroadcastReceiver receiver;
    private String screenName = "";
    private boolean swipeToReloadEnabled = true;
    private NestedScrollView scrollView;
    private int height = 0;
    /**
     * Ensures the page's analytics event is sent only once for each fragment instance.
     */
    private boolean tracked = false;
    private LoadPagePresenter loadPagePresenter;
    private ViewTreeObserver.OnScrollChangedListener loadMoreOnScroll;


    public PageFragment() {
        // Required empty public constructor
        generateWidgetPresenter = new GenerateWidgetPresenter();
        loadPagePresenter = new LoadPagePresenter();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = ((MainActivity) getActivity());
            activity.showSearch();
            activity.setToolbarSeperatorColorGrey();
            // The title is shown only while the activity's toolbar title is already visible.
            if (Utils.exists(title) && activity.title.getVisibility() == View.VISIBLE)
                activity.showTitle(title, style);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mainLayout == null) {
            mainLayout = (ViewGroup) inflater.inflate(R.layout.fragment_widgets_listing, container, false);
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned again.
            ViewGroup parentViewGroup = (ViewGroup) mainLayout.getParent();

            if (parentViewGroup != null) {
                parentViewGroup.removeView(mainLayout);
            }
        }

        widgetsContainer = mainLayout.findViewById(R.id.widgets_container);
        progressBar = mainLayout.findViewById(R.id.progress_bar);

        swipeRefreshLayout = mainLayout.findViewById(R.id.activity_main_swipe_refresh_layout);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setProgressViewOffset(false, 150, 200);
            swipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh_1, R.color.pull_to_refresh_2,
                    R.color.pull_to_refresh_3);
            swipeRefreshLayout.setOnRefreshListener(this::loadPage);
            swipeRefreshLayout.setEnabled(swipeToReloadEnabled);
        }


        scrollView = mainLayout.findViewById(R.id.main_nested_scroll_view);
        scrollView.setNestedScrollingEnabled(false);
        // SCROLL_TOP is sent only when an upward scroll ends exactly at 0.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (getActivity() != null) {
                if (scrollY < oldScrollY) {
                    getActivity().sendBroadcast(new Intent(Utils.SCROLL_UP_RECEIVER));
                    if (scrollY == 0) {
                        getActivity().sendBroadcast(new Intent(Utils.SCROLL_TOP_RECEIVER));
                    }
                }

                if (scrollY > oldScrollY) {
                    getActivity().sendBroadcast(new Intent(Utils.SCROLL_DOWN_RECEIVER));
                }
            }
        });

        // Fires when the content's bottom edge reaches the viewport bottom. For example, with a
        // child bottom of 2000, a height of 800 and scrollY 1200, 2000 <= 2000 triggers it. It
        // fires on every scroll change while at the bottom, so loadMore can be called repeatedly.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(loadMoreOnScroll = () -> {
            if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {

                generateWidgetPresenter.loadMore();

            }
        });

        // Without arguments, nothing is loaded.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            style = args.getString("style");
            // getBoolean defaults to false, so arguments that omit "swipable" turn
            // swipe-to-refresh off even though the field starts as true.
            swipeToReloadEnabled = args.getBoolean("swipable");
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setEnabled(swipeToReloadEnabled);
            if (args.containsKey("MENU_ITEM")) {
                navigationMenuItem = (NavigationMenuItem) args.getSerializable("MENU_ITEM");
            }
            screenName = args.getString("screenName");
            if (args.getBoolean("isDialog")) {
                // getDialog() is non-null only when the fragment is shown as a dialog, so
                // "isDialog" must match how the fragment is displayed.
                getDialog().setTitle(screenName);
            }
            // Widgets passed in the arguments are used directly, without a network request.
            // Otherwise the page loads only on the first creation.
            if (args.getBoolean("load_initial_widgets", false)) {

                loadPagePresenter.updateWidget((List<Widget>) args.getSerializable("widgets"));
                generateWidgets();
            } else if (!isInitialized) {
                loadPage();
            }
        }


        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When a web view finishes loading, the page jumps back to the top.
                if ("com.aletihadnew.distribution.web_view_loaded".equalsIgnoreCase(intent.getAction())) {
                    scrollView.scrollTo(0, 0);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.aletihadnew.distribution.web_view_loaded");

        if (getActivity() != null) {
            // Registered only when an activity is attached, and onDestroyView unregisters it under
            // the same check, so the two calls stay paired.
            getActivity().registerReceiver(receiver, intentFilter);
        }
        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // The listener was kept in loadMoreOnScroll so the same instance can be removed here.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(loadMoreOnScroll);
        super.onDestroyView();
    }


    /**
     * Needs navigationMenuItem, which comes from the "MENU_ITEM" argument. When the item has
     * submenus and the activity's tab bar is visible, it loads the URL of the submenu at the
     * selected tab, so tab 2 loads SubMenus.get(2).Url. Otherwise it loads the item's own URL.
     */
    public void loadPage() {

        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (Utils.exists(navigationMenuItem.SubMenus) && activity.tab_layout != null && activity.tab_layout.getVisibility() == View.VISIBLE) {
                loadPagePresenter.executeAPI(navigationMenuItem.SubMenus.get(activity.tab_layout.getSelectedTabPosition()).Url, this);
            } else {
                loadPagePresenter.executeAPI(navigationMenuItem.Url, this);
            }
        } else {
            loadPagePresenter.executeAPI(navigationMenuItem.Url, this);
        }

    }


    @Override
    public void onPause() {
        // Shows the widget presenter's interstitial ad whenever the page is paused.
        generateWidgetPresenter.showInterstitialAd();
        super.onPause();
    }

    @Override
    public void refreshDone(Page.Info info) {
        if (getActivity() != null) {
            isInitialized = true;
            new Handler().postDelayed(this::generateWidgets, 200);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            new Handler().post(() -> {
                scrollView.smoothScrollTo(0, 0);
                if (getActivity() != null) {
                    getActivity().sendBroadcast(new Intent(Utils.SCROLL_UP_RECEIVER));
                }
            });
        }
    }

    @Override
    public void progressVisibility(int value) {
        if (progressBar != null) {
            progressBar.setVisibility(value);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(value == View.VISIBLE);
        }
    }

    public void generateWidgets() {

        // getWidgets must not return null, because isEmpty is called on the result.
        List<Widget> widgetList = loadPagePresenter.getWidgets();
        generateWidgetPresenter.addWidgets(getActivity(), widgetList, widgetsContainer);


        if (!widgetList.isEmpty() && !tracked) {
            // Uses the type code of the first post in the first widget, or "" when that widget has
            // no posts or the post has no type.
            String postTypeCode = widgetList.get(0).Posts != null && widgetList.get(0).Posts.size() > 0 && widgetList.get(0).Posts.get(0).PostType != null ? widgetList.get(0).Posts.get(0).PostType.Code : "";
            tracked = true;
            AnalyticsHelper.TrackPostsIndex(new AnalyticsSettings("5", postTypeCode), screenName);
        }
    }

    /**
     * Measures the scroll view's content when the view exists. Otherwise it returns the last
     * measured height, which is 0 before any view is created.
     */
    public int getHeight() {
        if (scrollView != null)
            this.height = scrollView.getChildAt(0).getHeight();

        return this.height;

    }

}
