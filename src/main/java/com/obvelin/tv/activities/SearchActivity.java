/*
 * Runs a search screen where the query comes from the text box, a voice recognizer result or the
 * launching intent. Every search goes through the SearchPresenter, which reads the query and
 * category back through its Callback and pushes results, the load-more button and the progress bar
 * back into the views. A new search calls resetSearchParams before postSearch, while loadMore
 * calls postSearch alone to fetch the next page. The presenter is built with the activity object,
 * before onCreate, so its callback must not run before onCreate has found the views it uses.
 * Scrolling slides the search bar out of view and back.
 */
package com.obvelin.tv.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.SearchAdapter;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.presenters.SearchPresenter;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;

public class SearchActivity extends CustomBaseActivity {
    /**
     * Intent extra that onCreate reads as the initial query; it takes priority over a
     * search-action query.
     */
    private static final String SEARCH_QUERY = "q";
    /**
     * Tags the voice recognizer request so onActivityResult handles only its own result.
     */
    private static final int REQUEST_CODE = 1234;
    /**
     * When true, the category spinner is never created, so getSpinnerCategory always uses position
     * 0.
     */
    public static final String EXTRA_HIDE_CATEGORIES = "hide_categories";
    private SearchAdapter adapter;
    private EditText searchInput;
    private View loadMoreButton;
    private View searchBar;
    private TextView searchHint;
    private ImageView xImageView;
    private ProgressBar progressBar;
    private Spinner searchCategoriesSpinner;
    private View voiceInput;
    /**
     * Tracks the bar's current target state so animateSearchBar starts an animation only when the
     * state changes.
     */
    private boolean isSearchBarHide = false;
    /**
     * Copied from EXTRA_HIDE_CATEGORIES in onCreate and checked before the category spinner is
     * built.
     */
    private boolean hideCategories;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results skip this block and go to the superclass unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (Utils.exists(thingsYouSaid)) {
                // The first entry is the recognizer's best match; it replaces the whole query and
                // starts a fresh search from the first page.
                searchInput.setText(thingsYouSaid.get(0));
                searchPresenter.resetSearchParams();
                searchPresenter.postSearch();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fire an intent to start the voice recognition activity.
     */
    private void startVoiceRecognitionActivity() {
        // On a device without a speech recognizer, starting the intent throws; the catch then
        // hides the voice button so it is not offered again.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    getResources().getString(R.string.search_with_voice));
            // The recognition language is fixed to the ar-AE tag, whatever the device locale.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-AE");
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            voiceInput.setVisibility(View.GONE);
        }
    }

    /**
     * Each callback method reads fields that onCreate fills in, so these methods only work once
     * the views are assigned.
     */
    private SearchPresenter searchPresenter = new SearchPresenter(new SearchPresenter.Callback() {
        @Override
        public String getSearchQuery() {
            return searchInput.getText().toString();
        }

        @Override
        public String getSpinnerCategory() {
            int selectedItemPosition = 0;
            // The spinner stays null when categories are hidden or no prompts are configured, so
            // position 0 picks the first search type.
            if (searchCategoriesSpinner != null) selectedItemPosition = searchCategoriesSpinner.getSelectedItemPosition();
            return AppSettings.getInstance().getSearchTypes(selectedItemPosition);
        }

        @Override
        public void updateSearchResults() {
            // Hands the presenter's current result list to the adapter, then closes the keyboard
            // so it does not cover the results.
            adapter.setList(searchPresenter.getResults());
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        @Override
        public void showLoadMore(boolean value) {
            loadMoreButton.setVisibility(value ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showProgress(boolean value) {
            progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        hideCategories = getIntent().getBooleanExtra(EXTRA_HIDE_CATEGORIES, false);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        Utils.setLightStatusBar(getWindow().getDecorView(), this);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        loadMoreButton = findViewById(R.id.load_more_button);
        searchHint = findViewById(R.id.search_hint);
        searchInput = findViewById(R.id.search_input);
        searchInput.requestFocus();
        voiceInput = findViewById(R.id.voice_input);
        progressBar = findViewById(R.id.progress_bar);
        xImageView = findViewById(R.id.imageView_x);
        searchBar = findViewById(R.id.search_bar);

        NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view);
        nestedScrollView.setNestedScrollingEnabled(true);
        nestedScrollView.setOnScrollChangeListener((NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
            // Scrolling up shows the bar and scrolling down hides it; an unchanged scrollY leaves
            // it as it is.
            if (scrollY < oldScrollY)
                animateSearchBar(false);
            if (scrollY > oldScrollY)
                animateSearchBar(true);
        });

        searchInput.setTypeface(Typeface.createFromAsset(getAssets(), "normal.ttf"));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With text present the hint hides and the clear icon shows; when the box is empty
                // the hint shows and the icon hides.
                searchHint.setVisibility(Utils.exists(s.toString()) ? View.GONE : View.VISIBLE);
                xImageView.setVisibility(Utils.exists(s.toString()) ? View.VISIBLE : View.GONE);
            }
        });

        xImageView.setOnClickListener(v -> {
            // Clearing the box resets paging and searches again with the empty query, so the list
            // matches the cleared box.
            searchInput.setText("");
            searchPresenter.resetSearchParams();
            searchPresenter.postSearch();
        });

        adapter = new SearchAdapter(searchPresenter.getResults());
        recyclerView.setNestedScrollingEnabled(false);
        // GridLayoutManager rejects a span count below 1, so a column count of 0 from
        // Utils.getGridColumns becomes 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(Utils.getGridColumns(), 1), GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // To keep showing the screen even when the phone sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        searchInput.setOnEditorActionListener((view, actionId, keyEvent) -> {
            // Paging is reset for every editor action, including actions that do not search.
            searchPresenter.resetSearchParams();
            switch (actionId) {
                // Only IME_ACTION_UNSPECIFIED starts a search. Without a network a sheet dialog is
                // shown instead, and an empty box posts nothing. Every branch returns false, so
                // the keyboard's default handling still runs.
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    if (!Utils.isNetworkAvailable()) {
                        Utils.ShowSheetDialog(getActivity(), R.string.no_internet, R.string.fa_chain_broken, false, null, R.string.fa_ban, R.string.fa_ban);
                    } else {
                        if (!searchInput.getText().toString().isEmpty())
                            searchPresenter.postSearch();
                    }
                    return false;
                default:
                    return false;
            }
        });
        voiceInput.setOnClickListener(v -> startVoiceRecognitionActivity());

        String query = null;
        // An explicit q extra wins; otherwise a search-action intent supplies its query under
        // SearchManager.QUERY.
        if (getIntent().hasExtra(SEARCH_QUERY)) {
            query = getIntent().getStringExtra(SEARCH_QUERY);
        } else if ("com.google.android.gms.actions.SEARCH_ACTION".equals(getIntent().getAction())) {
            query = getIntent().getStringExtra(SearchManager.QUERY);
        }
        if (Utils.exists(query)) {
            searchInput.setText(query);
            // No reset here, because this is the first search and the presenter's starting paging
            // state applies.
            searchPresenter.postSearch();
        }
        // The category picker appears only when settings provide prompts and the caller did not
        // hide categories; the selected position feeds getSpinnerCategory.
        if (Utils.exists(AppSettings.getInstance().searchPrompt()) && !hideCategories) {
            findViewById(R.id.categories_wrapper).setVisibility(View.VISIBLE);
            searchCategoriesSpinner = findViewById(R.id.search_categories);
            searchCategoriesSpinner.setAdapter(new ArrayAdapter<>(this,
                    R.layout.simple_spinner_item, AppSettings.getInstance().searchPrompt()));
            // Takes the initial selection before the listener is set, so only the user's
            // selections reach it.
            searchCategoriesSpinner.setSelection(0, false);
            searchCategoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing a new category restarts paging and searches the current text again.
                    searchPresenter.resetSearchParams();
                    searchPresenter.postSearch();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    private void animateSearchBar(boolean hide) {
        // Returns early when the bar is already in the requested state, so repeated scroll events
        // do not restart the animation.
        if (isSearchBarHide && hide || !isSearchBarHide && !hide)
            return;
        isSearchBarHide = hide;
        // Hiding moves the bar up by twice its height, so a 56-pixel bar goes to -112; showing
        // moves it back to 0. The move starts after 100 ms and lasts 300 ms.
        int moveY = hide ? -(2 * searchBar.getHeight()) : 0;
        searchBar.animate().translationY(moveY).setStartDelay(100).setDuration(300).start();
    }

    /**
     * Opens the category list as if the spinner were tapped; it takes a View so it fits a layout
     * click handler.
     */
    public void dropDown(View view) {
        searchCategoriesSpinner.performClick();
    }

    public void loadMore(View view) {
        // Fetches the next page only when no request is running and the presenter holds a next
        // URL. There is no reset, so paging continues. The button stays hidden until showLoadMore
        // shows it again.
        if (!searchPresenter.isLoading() && Utils.exists(searchPresenter.getNextUrl())) {
            searchPresenter.postSearch();
            loadMoreButton.setVisibility(View.GONE);
        }
    }
}
