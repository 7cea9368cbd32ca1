/*
 * Hosts the app's main screen: a horizontal navigation strip of menu items built from AppSettings,
 * a toolbar with title, search button and optional tabs, and a frame that shows one fragment at a
 * time. Strip taps, top menu actions, tab changes, broadcasts, back presses and launch intents all
 * go through NavigateToMenuItem. It picks a fragment type from the item, styles the toolbar, and
 * either replaces the frame (adding a back stack entry for child screens) or shows the fragment as
 * a dialog. The selected strip position lives in the static
 * NavigationMenuAdapter.current_position, which the adapter shares and search and back handling
 * read. Four receivers, registered in onResume and unregistered in onPause, let other screens set
 * the title, open child screens and report scrolling.
 */
package com.obvelin.tv.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.joanzapata.iconify.IconDrawable;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.NavigationMenuAdapter;
import com.obvelin.tv.fragments.FullMenuFragment;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.fragments.SettingsFragment;
import com.obvelin.tv.fragments.YouTubeFragment;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.utils.RateApp;
import com.obvelin.tv.utils.SpanningLinearLayoutManager;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends CustomBaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * Index in navigationMenuItems of the first item whose isHome() is true, found by
     * loadFirstMenuItem; it stays 0 when no item is home, and back on a top-level screen returns
     * here.
     */
    private int initialNavigationIndex = 0;

    private boolean isNavigationHide = false;
    private boolean isSearchBarHide = false;
    /**
     * Taken from the launch intent's exit_on_back extra, only on the supplement-screen launch
     * path; when true, back leaves the activity before any other back handling runs.
     */
    private boolean exitOnBack = false;
    /**
     * True for 2000 ms after the first back press on the initial top-level screen; a second press
     * inside that window exits.
     */
    private boolean backDoubleClicked = false;
    /**
     * Fragment last built by NavigateToMenuItem; onBackPressed checks whether it is a
     * YouTubeFragment.
     */
    private Fragment fragment;
    private NavigationMenuAdapter navAdapter;

    public TextView title;

    /**
     * Whether the current screen was opened as a child; it decides whether back pops the back
     * stack or returns to the initial item.
     */
    private boolean isChild;
    /**
     * Set on each navigation from the item's isAlMobawwab result for its strip position, and read
     * by showSearch.
     */
    private boolean hideSearch;
    private Toolbar toolbar;
    private ImageView toolbarIcon;
    ImageView search_button;
    private View search_bar;
    public TabLayout tab_layout;
    View tablayout_seperator;
    private View navigationWrapper;
    private View container;
    /**
     * Main menu items plus an optional full menu entry, sorted by Order; positions here match the
     * strip adapter and NavigationMenuAdapter.current_position.
     */
    private List<NavigationMenuItem> navigationMenuItems;
    private RecyclerView navigationRecycler;

    View seperator;



    //home fragment is created only once
    private PageFragment homeFragment;


    /**
     * Scrolling up asks both hooks to show their views (hide false); both hooks have empty bodies
     * in this class, so nothing visible happens unless they are overridden.
     */
    private BroadcastReceiver scrollUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            animateNavigation(false);
            animateSearchBar(false);
        }
    };

    /**
     * Scrolling down asks both hooks to hide the navigation strip and search bar.
     */
    private BroadcastReceiver scrollDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            animateNavigation(true);
            animateSearchBar(true);
        }
    };

    /**
     * Passes the broadcast's title and color extras to showTitle.
     */
    private BroadcastReceiver titleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTitle(intent.getStringExtra("title"), intent.getStringExtra("color"));
        }
    };
    /**
     * Opens the broadcast "url" as a child screen on the back stack, then sets the toolbar title
     * from the same extras. Registered so that only senders holding the app's signature permission
     * (the app itself) reach it.
     */
    private BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The item gets order 0 and an empty icon string; passing true makes it a child screen
            // on the back stack.
            NavigationMenuItem navigationMenuItem = new NavigationMenuItem(intent.getStringExtra("title"), intent.getStringExtra("url"), 0, "");
            NavigateToMenuItem(navigationMenuItem, true);
            // Runs after NavigateToMenuItem so this title and color override the styling that
            // method applied from the item's null Style.
            showTitle(intent.getStringExtra("title"), intent.getStringExtra("color"));
        }
    };



    public void startSettings(View view) {
        SettingsActivity.launchSettingsScreen(getActivity());
    }


    /**
     * A null or empty text hides the title. Otherwise the color string goes through
     * Utils.getColor, and a color that resolves to white is replaced by the fixed fallback color.
     * The toolbar icon is shown in both cases.
     */
    public void showTitle(final String titleText, String color) {
        if (titleText == null || titleText.isEmpty())
            title.setVisibility(View.GONE);
        else {
            title.setText(titleText);
            title.setTextColor(Utils.getColor((Utils.getColor(color) == Color.WHITE) ? "#676767" : color));
            title.setVisibility(View.VISIBLE);
        }

        toolbarIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Menu items are read from AppSettings before anything else, so navigationMenuItems is
        // filled when showSearch and loadNavigationMenu use it.
        getNavigationMenuItems();
        AnalyticsHelper.getInstance();
        setContentView(R.layout.activity_main);
        // initializeViews must run before showSearch and loadNavigationMenu, which use title,
        // toolbarIcon, tab_layout and the recycler.
        initializeViews();

        // These three views are looked up here, not in initializeViews; showSearch below needs
        // search_button already set.
        search_button = findViewById(R.id.search_button);
        container = findViewById(R.id.container);
        seperator = findViewById(R.id.seperator);

        // hideSearch is still false at this point, so this call always wires and shows the search
        // button.
        showSearch();


        AppSettings.getInstance();

        forceRTLIfSupported();
        setupStatusBar();

        // Defaults to true. False means another screen asks this activity to open a single item
        // built from the intent extras (see loadNavigationMenu).
        boolean loadDefaultItem = getIntent().getBooleanExtra("loadDefaultItem", true);//determine launch type
        loadNavigationMenu(loadDefaultItem);

        Utils.startPowerSaverIntent(this);
        Utils.setLightStatusBar(getWindow().getDecorView(),this);
    }

    public void setToolbarSeperatorColorBlue(){

        seperator.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        seperator.setVisibility(View.VISIBLE);
    }
    /**
     * Sets a second color but also hides the separator, so this color is not seen until the
     * separator is shown again; setToolbarSeperatorColorBlue overwrites it when it does so.
     */
    public void setToolbarSeperatorColorGrey(){

        seperator.setBackgroundColor(getResources().getColor(R.color.slider_indicator_unselected_color));
        seperator.setVisibility(View.GONE);
    }

    public void hideSearchFromMain(){
        search_button.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the last navigated item set hideSearch. The listener reads the selected
     * item at click time; it is -1 after a top menu button, which selects no item.
     */
    public void showSearch() {
        if(hideSearch){
            return;
        }
        search_button.setOnClickListener(view -> {
            Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
            // hide_categories is true only when a strip item is selected and its isAlMobawwab
            // check holds for that position.
            searchIntent.putExtra("hide_categories",NavigationMenuAdapter.current_position >= 0 && navigationMenuItems.get(NavigationMenuAdapter.current_position).isAlMobawwab(NavigationMenuAdapter.current_position));
            startActivity(searchIntent);
        });

        search_button.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The fixed search action opens SearchActivity without the hide_categories extra,
            // unlike the toolbar search button.
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            // The notifications action opens settings; startSettings ignores its view argument.
            case R.id.action_notifications:
                startSettings(null);
                break;
            default:
                break;
        }
        // Items added by loadExtraActionButtons have click listeners that return false, so their
        // clicks also arrive here and fall through the default case.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered on every resume and removed in onPause, so broadcasts reach the
        // activity only between those two callbacks.
        registerReceivers();
    }

    @Override
    protected void onPause() {

        // An exception from any call here skips the calls after it and is ignored, so
        // super.onPause still runs.
        try {
            unregisterReceiver(scrollDownReceiver);
            unregisterReceiver(titleReceiver);
            unregisterReceiver(scrollUpReceiver);
            unregisterReceiver(navigationReceiver);
        } catch (Exception exp) {
        }
        super.onPause();
    }

    /**
     * Back order: a playlist YouTubeFragment may consume the press first, then exitOnBack exits. A
     * top-level screen returns to the initial item, or exits on a second press within 2000 ms. A
     * child screen pops one entry; with one or none left it clears the stack and reloads the
     * selected top-level item, or the initial item when none is selected (after a top menu button).
     */
    @Override
    public void onBackPressed() {
            if(NavigationMenuAdapter.current_position >= 0 && navigationMenuItems.get(NavigationMenuAdapter.current_position).isPlaylist() && fragment instanceof YouTubeFragment){
                    if(((YouTubeFragment)fragment).onBackPressed())
                        return;
            }
        if (exitOnBack) {
            super.onBackPressed();
        } else if (!isChild) {
            // Example: with initial index 0 and the strip on item 3, back opens item 0, sets the
            // position to 0 and redraws the strip; the next back shows the exit toast.
            if (NavigationMenuAdapter.current_position != initialNavigationIndex) {
                NavigateToMenuItem(navigationMenuItems.get(initialNavigationIndex), false);
                NavigationMenuAdapter.current_position = initialNavigationIndex;
                navAdapter.notifyDataSetChanged();
            } else if (backDoubleClicked) {
                super.onBackPressed();
            } else {
                backDoubleClicked = true;
                Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_LONG).show();
                // The Handler is created on the main thread, so the flag resets there after 2000
                // ms.
                new Handler().postDelayed(() -> backDoubleClicked = false, 2000);
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // An inclusive pop with a null name clears every entry before the top-level item
                // is reloaded.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            // Reopened as a top-level screen, which sets isChild back to false; the two hook calls
            // then ask for the strip and search bar to show.
            NavigateToMenuItem(navigationMenuItems.get(NavigationMenuAdapter.current_position >= 0 ? NavigationMenuAdapter.current_position : initialNavigationIndex), false);
            animateNavigation(false);
            animateSearchBar(false);
        }
    }

    /**
     * Hook with an empty body in this class. hide is true on scroll down, and false on scroll up
     * or when back returns from the last child screen.
     */
    protected void animateNavigation(final boolean hide) {

    }

    protected void animateSearchBar(final boolean hide) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        // this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Runs each time the options menu is created, adding the top menu items from AppSettings
        // after the fixed items from R.menu.main.
        loadExtraActionButtons(menu);
        return true;
    }

    protected void initializeViews() {
        search_bar = findViewById(R.id.main_toolbar);
        tab_layout = findViewById(R.id.tab_layout);
        tablayout_seperator = findViewById(R.id.tablayout_seperator);
        navigationWrapper = findViewById(R.id.navigation_wrapper);
        navigationRecycler = findViewById(R.id.main_navigation);
        title = findViewById(R.id.toolbar_title);
        toolbarIcon = findViewById(R.id.toolbar_icon);
        toolbar = findViewById(R.id.toolbar);

        // Tapping the toolbar title acts as a back press.
        title.setOnClickListener(v -> {onBackPressed();});
    }

    private void registerReceivers() {
        try {
            registerReceiver(scrollDownReceiver, new IntentFilter(Utils.SCROLL_DOWN_RECEIVER));
            registerReceiver(titleReceiver, new IntentFilter(Utils.SET_TITLE_RECEIVER));
            registerReceiver(scrollUpReceiver, new IntentFilter(Utils.SCROLL_UP_RECEIVER));
            // Only senders holding this package's NAVIGATION permission can deliver this
            // broadcast; the other three filters set no sender permission.
            registerReceiver(navigationReceiver, new IntentFilter(Utils.NAVIGATION_RECEIVER), getPackageName() + ".permission.NAVIGATION", null);
        } catch (Exception exp) {
        }
    }

    public void setupStatusBar() {
        Utils.setSystemBarColor(this, R.color.colorPrimary);
        setSupportActionBar(toolbar);
    }

    public void forceRTLIfSupported() {
        // The layout direction is forced only when the is_rtl resource is true; otherwise the
        // system default stays.
        if (getResources().getBoolean(R.bool.is_rtl))
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Child screens are added to the back stack under the name MainActivity so back can pop them,
     * while top-level screens replace the frame with no back entry. The fragment's toString() is
     * used as its tag. Exceptions from building or committing the transaction are ignored, and the
     * frame then keeps its old content.
     */
    public void switchContent(Fragment fragment, boolean isChild) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (isChild) {
                transaction
                        .replace(R.id.frame_layout,
                                fragment, fragment.toString()).addToBackStack("MainActivity");
            } else {
                transaction
                        .replace(R.id.frame_layout, fragment, fragment.toString());
            }
            transaction.commit();
        } catch (Exception exp) {

        }
    }

    /**
     * Picks the first item whose isHome() is true and records its index as both
     * initialNavigationIndex and the selected position. With no home item it opens the first item,
     * and both indexes keep their earlier values. Example: items [news, home, live] give index 1.
     * Nothing opens unless Utils.exists accepts the list.
     */
    protected void loadFirstMenuItem(final List<NavigationMenuItem> menuItems) {
        if (Utils.exists(menuItems)) {
            NavigationMenuItem nav = menuItems.get(0);

            for (int i = 0; i < menuItems.size(); i++) {
                NavigationMenuItem item = menuItems.get(i);
                if (item.isHome()) {
                    nav = item;
                    initialNavigationIndex = i;
                    NavigationMenuAdapter.current_position = i;
                    break;
                }

            }
            NavigateToMenuItem(nav, false);
        }
    }

    public void loadExtraActionButtons(Menu menu) {
        // load extra menu items from settings
        final List<NavigationMenuItem> topMenu = AppSettings.getTopMenu();
        MenuItem liveIcon = menu.findItem(R.id.action_live);
        if (Utils.exists(topMenu)) {
            for (final NavigationMenuItem item : topMenu) {
                // Each added item's id is 1000 plus its indexOf position; for example, the third
                // item gets 1002.
                int uniqueId = topMenu.indexOf(item);
                uniqueId += 1000;

                // A title equal to live in any letter case reuses the action_live item from the
                // inflated menu instead of adding a new one.
                if (item.Title.toLowerCase().equals("live")) {
                    liveIcon.setVisible(true);
                    liveIcon.setOnMenuItemClickListener(menuItem -> {
                        NavigateToMenuItem(item, false);
                        navAdapter.notifyDataSetChanged();
                        return false;
                    });
                } else {
                    MenuItem menuItem = menu.add(Menu.NONE, uniqueId, 1, item.Title);
                    try {
                        // If building the icon from item.Icon throws, the item goes to the
                        // overflow menu with its title only.
                        menuItem.setIcon(new IconDrawable(this, item.Icon).colorRes(R.color.actionbar_icon).actionBarSize());
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    } catch (Exception exp) {
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }


                    menuItem.setOnMenuItemClickListener(clickedItem -> {
                        // Opens the item as a top-level screen. An item not in navigationMenuItems
                        // has index -1, so current_position becomes -1 and no strip item is
                        // highlighted.
                        NavigateToMenuItem(item, false);
                        navAdapter.notifyDataSetChanged();
                        return false;
                    });
                }
            }
        }

    }

    private void loadNavigationMenu(final boolean loadDefaultItem) {
        navAdapter = new NavigationMenuAdapter(navigationMenuItems, item -> {
            // Navigation runs on the main thread 250 ms after the tap, and only for items with a
            // Url or SubMenus; RateApp is called at once on every tap.
            new Handler().postDelayed(() -> {
                if (Utils.exists(item.Url) || Utils.exists(item.SubMenus)) {
                    NavigateToMenuItem(item, false);

                }
            }, 250);
            RateApp.app_launched(getActivity());
        });
        navigationRecycler.setLayoutManager(new SpanningLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        navigationRecycler.setNestedScrollingEnabled(false);
        navigationRecycler.setHasFixedSize(true);
        navigationRecycler.setAdapter(navAdapter);

        if (loadDefaultItem) {//launched normally

            loadFirstMenuItem(navigationMenuItems);
        } else {// one of supplement screens is launched

            // Builds an item from the launch extras and opens it as a child screen. Back from it
            // then takes the child branch of onBackPressed unless exit_on_back was set.
            final NavigationMenuItem item = new NavigationMenuItem();

            item.Title = getIntent().getStringExtra("screenName");
            exitOnBack = getIntent().getBooleanExtra("exit_on_back", false);
            item.Url = getIntent().getStringExtra("url");
            item.Style = getIntent().getStringExtra("initial_style");
            // type is copied only when present, so the item keeps its default type otherwise;
            // index defaults to 0.
            if (Utils.exists(getIntent().getStringExtra("type")))
                item.Type = getIntent().getStringExtra("type");

            item.Index = getIntent().getIntExtra("index", 0);
            if (getIntent().getSerializableExtra("media") != null)
                item.Media = (ArrayList) getIntent().getSerializableExtra("media");

            NavigateToMenuItem(item, true);
        }
    }

    protected void getNavigationMenuItems() {

        // The list stays empty unless settings, Menus and a MainMenu all exist.
        navigationMenuItems = new ArrayList<>();

        if (AppSettings.getInstance() != null && AppSettings.getInstance().Menus != null && Utils.exists(AppSettings.getInstance().Menus.MainMenu)) {

            navigationMenuItems.addAll(AppSettings.getInstance().Menus.MainMenu);

            if (Utils.exists(AppSettings.getInstance().Menus.FullMenu)) {
                // When a FullMenu exists, an extra entry with url m-full and order 999 is
                // appended; sorting puts it after every item with a lower order.
                NavigationMenuItem fullMenuItem = new NavigationMenuItem(MyApp.getSharedContext().getString(R.string.full_menu_title), "m-full", 999, "fa_bars");
                fullMenuItem.isMainView = true;
                navigationMenuItems.add(fullMenuItem);

            }
            // Orders are compared by subtraction. Collections.sort is stable, so items with equal
            // orders keep their settings order.
            Collections.sort(navigationMenuItems, (item1, item2) -> item1.Order - item2.Order);
        }
    }

    /**
     * With sub menus, the tabs are rebuilt with one tab per sub menu title, and the first tab is
     * selected before the listener is attached, so that selection does not navigate again. Each
     * later tab change reopens the same parent item with showTabs false, so the tabs are not
     * rebuilt. The listener passes only the parent item, not the chosen tab. Without sub menus,
     * the tab bar is hidden.
     */
    public void setupTabLayout(final NavigationMenuItem item, final boolean isChild) {

        if (Utils.exists(item.SubMenus)) {
            tab_layout.removeAllTabs();
            // Old listeners are cleared first, so adding and selecting the new tabs cannot fire an
            // earlier item's navigation.
            tab_layout.clearOnTabSelectedListeners();
            for (NavigationMenuItem subMenu : item.SubMenus) {
                tab_layout.addTab(tab_layout.newTab().setText(subMenu.Title));
            }

            TabLayout.Tab tab = tab_layout.getTabAt(0);
            if (tab != null)
                tab.select();
            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    NavigateToMenuItem(item, isChild, false);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            tab_layout.setVisibility(View.VISIBLE);
            tablayout_seperator.setVisibility(View.GONE);
        } else {
            tab_layout.setVisibility(View.GONE);
            tablayout_seperator.setVisibility(View.GONE);
        }
    }

    public void NavigateToMenuItem(final NavigationMenuItem item, final boolean isChild) {
        // This public entry point always passes showTabs true, so page items get their tabs
        // rebuilt.
        NavigateToMenuItem(item,isChild,true);

    }

    /**
     * Branch order matters: playlist, then search, settings, full menu, and finally page screens.
     * Search only starts SearchActivity and returns, so it changes no state here. The home item
     * reuses one PageFragment, and every other page item gets a new one.
     */
    private void NavigateToMenuItem(final NavigationMenuItem item, final boolean isChild, boolean showTabs) {
        final Bundle args = toBundle(item);
        // indexOf gives -1 for items not in the strip list, such as items built from broadcasts or
        // intents; on a top-level call that -1 becomes current_position.
        int currentPosition = navigationMenuItems.indexOf(item);
        if (!isChild && navigationRecycler != null) {
            navigationRecycler.getLayoutManager().scrollToPosition(currentPosition);
        }
        args.putString("title", item.Title);
        if (item.isPlaylist()) {//playlist
            tab_layout.setVisibility(View.GONE);
            fragment = new YouTubeFragment();
            args.putInt("index", 0);
            args.putString("loadMore", item.Url);
            args.putInt("index", item.Index);
            args.putString("type", item.Type);
            if (Utils.exists(item.Media))
                args.putSerializable("media", item.Media);
        } else if (item.isSearch()) {
            startActivity(new Intent(this, SearchActivity.class));
            return;
        } else if (item.isSettings()) {
            tab_layout.setVisibility(View.GONE);
            tablayout_seperator.setVisibility(View.GONE);
            fragment = new SettingsFragment();
        } else if (item.isFullMenu()) {
            tab_layout.setVisibility(View.GONE);
            tablayout_seperator.setVisibility(View.GONE);
            fragment = new FullMenuFragment();
        } else {

            // showTabs is false only for tab-change callbacks, so the tab bar and its selection
            // stay as they are.
            if(showTabs)
            setupTabLayout(item, isChild);

            if (item.isHome()) {
                if (homeFragment == null)
                    homeFragment = new PageFragment();
                fragment = homeFragment;
            } else
                fragment = new PageFragment();
        }

        // Set only after the search branch has returned, so a search item leaves the previous
        // isChild in place.
        this.isChild = isChild;

        // One isAlMobawwab result drives hideSearch, the container background, the toolbar icon
        // and the search button; hideSearch only affects later showSearch calls.
        hideSearch = item.isAlMobawwab(currentPosition);

        container.setBackgroundColor(ContextCompat.getColor(this,item.isAlMobawwab(currentPosition) ? R.color.webview_background : R.color.main_activity_background_color));
        toolbarIcon.setImageResource(item.isAlMobawwab(currentPosition) ? R.drawable.almoubawwab : R.drawable.logo_test);
        search_button.setVisibility(item.isAlMobawwab(currentPosition) ? View.GONE : View.VISIBLE);
        // Top-level screens hide the title and child screens show it.
        title.setVisibility(isChild ? View.VISIBLE : View.GONE);

        final int color = Utils.getColor(item.Style);
        title.setTextColor(color == Color.WHITE ? Utils.getColor("#676767") : color);

            // style is added even when it is null, so the key is always present; toBundle adds
            // initial_style only when a style exists.
            args.putString("style", item.Style);

            if (isChild && !TextUtils.isEmpty(item.Title)) {
                title.setText(item.Title);

                if (item.Style != null)
                    title.setTextColor(Utils.getColor(item.Style) != Color.WHITE ? Utils.getColor(item.Style) : Utils.getColor("#676767"));
            }

        // Only top-level navigation moves the strip selection; child screens keep the parent's
        // highlight.
        if (!isChild) {
            NavigationMenuAdapter.current_position = currentPosition;
            navAdapter.notifyDataSetChanged();
        }

        fragment.setArguments(args);
        // IsSpecial fragments are cast to DialogFragment, so any fragment type reached with
        // IsSpecial must be one. These are shown as dialogs, and nothing is added to the frame or
        // the back stack.
        if(item.IsSpecial){
            ((DialogFragment) fragment).show(getSupportFragmentManager().beginTransaction(),"");
        }else {
            switchContent(fragment, isChild);
        }
    }

    /**
     * swipable is the inverse of IsSpecial, and special items also get isDialog true. The whole
     * item is stored as a Serializable under MENU_ITEM, next to its title as screenName.
     */
    public static Bundle toBundle(final NavigationMenuItem item) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("swipable", !item.IsSpecial);
        bundle.putSerializable("MENU_ITEM", item);
        bundle.putString("screenName", item.Title);
        if (Utils.exists(item.Style))
            bundle.putString("initial_style", item.Style);

        if(item.IsSpecial)
            bundle.putBoolean("isDialog",true);

        return bundle;
    }

}
