/*
 * Shows the settings list from a SettingsPresenter that loads its dataset with
 * LoadMode.ONLY_CACHE. The presenter reports back through its Callback, which sets the progress
 * bar's visibility and hands the dataset to the adapter. executeAPI runs last in onCreate because
 * the callbacks use progressBar and adapter, which must be assigned first.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.SettingsAdapter;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.presenters.SettingsPresenter;
import com.obvelin.tv.utils.Utils;

public class SettingsActivity extends CustomBaseActivity {
    private SettingsPresenter settingsPresenter;
    private SettingsAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Starts this screen with no extras.
     */
    public static void launchSettingsScreen(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settingsPresenter = new SettingsPresenter(LoadMode.ONLY_CACHE, new SettingsPresenter.Callback() {
            @Override
            public Activity getActivity() {
                return SettingsActivity.this;
            }

            @Override
            public void updateVisibility(int value) {
                // value is a View visibility constant, such as View.GONE, applied directly to the
                // progress bar.
                progressBar.setVisibility(value);
            }

            @Override
            public void refreshList() {
                adapter.setDataset(settingsPresenter.getDataset());
            }
        });
        Utils.setSystemBarColor(this, R.color.page_background);
        Utils.setLightStatusBar(getWindow().getDecorView(), this);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress_bar);
        adapter = new SettingsAdapter(settingsPresenter.getDataset());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        settingsPresenter.executeAPI();
    }

    /**
     * Takes a View so it fits a layout click handler, and closes the screen.
     */
    public void closeForm(View view) {
        finish();
    }
}
