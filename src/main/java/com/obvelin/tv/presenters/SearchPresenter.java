/*
 * Runs paged searches: postSearch POSTs the query and type from the Callback as JSON, to the
 * Search endpoint for a first page or to the server's next URL for later pages, with /v3/ in the
 * resolved URL swapped for /v2/. A null nextUrl marks a first page, whose results replace the
 * list; later pages are appended, and nextUrl moves to the reply's nextURL. resetSearchParams must
 * run before a new query so that its results replace the old ones.
 */
package com.obvelin.tv.presenters;

import com.google.gson.Gson;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.models.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPresenter {

    private String nextUrl;
    private List<SearchItem> results = new ArrayList<>();
    /**
     * Starts true, then mirrors the progress indicator set by the request listener.
     */
    private boolean isLoading = true;

    public String getNextUrl() {
        return nextUrl;
    }

    public List<SearchItem> getResults() {
        return results;
    }

    public void resetSearchParams() {
        nextUrl = null;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public SearchPresenter(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {

        void updateSearchResults();
        void showLoadMore(boolean show);
        void showProgress(boolean show);
        String getSpinnerCategory();
        String getSearchQuery();
    }

    private static final String SEARCH = "Search";

    private Callback callback;

    public void postSearch() {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("query", callback.getSearchQuery());
        parameters.put("types", callback.getSpinnerCategory());

        // For example, after a first page whose reply had nextURL set, the next call posts to that
        // URL and appends its items.
        String url = nextUrl != null ? nextUrl : SEARCH;
        url = ApiHelper.getAPIUrl(url).replace("/v3/","/v2/");


        ApiHelper.PostData(url, new Gson().toJson(parameters), new PostListener() {
            @Override
            public void onDataReady(String result) {

                try {
                    if (result == null || result.isEmpty()) {
                        if (nextUrl == null) {
                            results.clear();
                        }
                    } else {
                        SearchResult searchResult = new Gson().fromJson(result,SearchResult.class);
                        // An empty item list on a later page keeps the existing results; only a
                        // first page clears them.
                        if (searchResult.SearchItems != null && !searchResult.SearchItems.isEmpty()) {
                            if (nextUrl == null) {
                                results.clear();
                            }
                            results.addAll(searchResult.SearchItems);
                        }
                        else {
                            if (nextUrl == null) {
                                results.clear();
                            }
                        }

                        // Set from every parsed reply, so a reply without nextURL makes the
                        // following postSearch a first page.
                        nextUrl = searchResult.nextURL;
                    }

                } catch (Exception ex) {
                    // An answer that does not parse leaves no results of an earlier search.
                    if (nextUrl == null) {
                        results.clear();
                    }
                }

                // Also runs after a parse failure, which leaves nextUrl unchanged.
                callback.showLoadMore(nextUrl != null && !nextUrl.isEmpty());
                callback.updateSearchResults();
            }

            @Override
            public void setProgressVisibility(boolean visible) {
                isLoading = visible;
                callback.showProgress(visible);
            }
        });
    }
}
