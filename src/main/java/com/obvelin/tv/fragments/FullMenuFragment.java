/*
 * Shows the full navigation menu as a flat list inside a scrolling page, together with a search
 * button and links to the organisation's social pages. The view is inflated once and cached in
 * mainLayout, so later calls to onCreateView return the same view. While the page scrolls, it
 * broadcasts scroll up and scroll down events, which other parts of the app can use to react to
 * scrolling.
 */
package com.obvelin.tv.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SearchActivity;
import com.obvelin.tv.adapters.FullMenuAdapter;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.models.settings.OrganizationInfo;
import com.obvelin.tv.utils.MyDividerItemDecoration;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class FullMenuFragment extends Fragment {
    private NestedScrollView mainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; a cached view is returned as it is.
        if (mainLayout == null) createView(inflater.inflate(R.layout.fragment_full_menu, container, false));
        Utils.setTitle(null, null, getActivity());
        return mainLayout;
    }

    /**
     * Flattens the two-level menu from the app settings. Each top-level item is marked as a parent
     * and followed directly by its submenus, so [A(a1, a2), B] becomes [A, a1, a2, B]. The flag is
     * set on the items held by the settings object itself. With missing settings or an empty menu,
     * the list is empty.
     */
    private static List<NavigationMenuItem> getFullMenuList() {
        List<NavigationMenuItem> items = new ArrayList<>();
        AppSettings settings = AppSettings.getInstance();
        if (settings != null && settings.Menus != null&& Utils.exists(settings.Menus.FullMenu)) {
            for (NavigationMenuItem item : settings.Menus.FullMenu) {
                item.isParent = true;
                items.add(item);

                if (Utils.exists(item.SubMenus)) {
                    items.addAll(item.SubMenus);
                }
            }
        }


        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = ((MainActivity) getActivity());
            activity.hideSearchFromMain();
            activity.setToolbarSeperatorColorBlue();

        }
    }

    private void createView(View view) {

        mainLayout = (NestedScrollView) view;

        mainLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A change with no vertical movement sends neither broadcast.
                if (scrollY < oldScrollY) {
                    MyApp.getSharedContext().sendBroadcast(new Intent(Utils.SCROLL_UP_RECEIVER));
                }

                if (scrollY > oldScrollY) {
                    MyApp.getSharedContext().sendBroadcast(new Intent(Utils.SCROLL_DOWN_RECEIVER));
                }
            }
        });



        FullMenuAdapter adapter = new FullMenuAdapter(getFullMenuList());
        RecyclerView recyclerView = mainLayout.findViewById(R.id.recycler);

        ImageView searchButton = mainLayout.findViewById(R.id.search_button);
        TextViewWithFont facebookText = mainLayout.findViewById(R.id.textView_facebook);
        TextViewWithFont twitterText = mainLayout.findViewById(R.id.textView_twitter);
        TextViewWithFont instagramText = mainLayout.findViewById(R.id.textView_instagram);


        // The social buttons get click handlers only when the cached config has organisation info.
        // A tap on an empty link is ignored.
        if (CacheHelper.getConfig() != null && CacheHelper.getConfig().aboutUs != null) {

            final OrganizationInfo orgInfo = CacheHelper.getConfig().aboutUs;

            facebookText.setOnClickListener(v -> {
                if (Utils.exists(orgInfo.facebook)) {
                    openUrl(orgInfo.facebook);
                }
            });

            twitterText.setOnClickListener(v -> {
                if (Utils.exists(orgInfo.twitter)) {
                    openUrl(orgInfo.twitter);
                }
            });

            instagramText.setOnClickListener(v -> {
                // This button opens the organisation's youtube link.
                if (Utils.exists(orgInfo.youtube)) {
                    openUrl(orgInfo.youtube);
                }
            });
        }

        searchButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), SearchActivity.class));
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(MyApp.getSharedContext());
        recyclerView.addItemDecoration(new MyDividerItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the list scrolls as part of the outer
        // NestedScrollView, whose listener then sees all the movement.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    private void openUrl(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW. If no app can handle it,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

    }
}
