/*
 * Shows a list of settings topics, either as an embedded fragment or as a fixed-size popup dialog.
 * Both onCreateDialog and onCreateView funnel into createView, guarded by mainLayout being null,
 * so the layout, presenter and adapter are built once and the same view is returned afterwards.
 * The presenter fills its dataset and reports back through a callback that toggles the progress
 * bar and pushes the dataset into the adapter. Dialog-only work, such as the close button and
 * window sizing, is skipped when no dialog exists.
 */
package com.obvelin.tv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.adapters.SettingsAdapter;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.presenters.SettingsPresenter;
import com.obvelin.tv.utils.Utils;

public class SettingsFragment extends DialogFragment
{
    private SettingsAdapter adapter;
    private SettingsPresenter settingsPresenter;
    private ProgressBar progressBar;
    private NestedScrollView mainLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // DialogFragment calls onCreateDialog before onCreateView, so in dialog mode the view
        // already exists here and is reused rather than inflated a second time.
        if(mainLayout == null)
        {
            createView(inflater.inflate(R.layout.fragment_settings, container, false));
        }
        return mainLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if(mainLayout == null)
        {
            createView(View.inflate(getContext(), R.layout.fragment_settings, null));
        }

        // The close button is only revealed on the dialog path; as an embedded fragment it keeps
        // whatever visibility the layout gives it.
        View closeButton = mainLayout.findViewById(R.id.close_button);
        if(closeButton != null)
        {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(view -> SettingsFragment.this.dismiss());
        }

        if(getActivity() != null)
        {
            Utils.setTitle(getResources().getString(R.string.notifications_action), "#000000", getActivity());
        }

        setCancelable(false);//This is to prevent a dismiss action when clicked outside the fragment/popup.
        return super.onCreateDialog(savedInstanceState);
    }


    /**
     * The main function to create fragment view that are common for Fragment and for DialogFragment.
     */
    private void createView(View view)
    {
        // The callbacks reach progressBar and adapter through the fragment's fields, which are
        // assigned further down in this method; refreshList replaces the adapter's data with the
        // presenter's current dataset each time it runs.
        settingsPresenter = new SettingsPresenter(LoadMode.ONLY_WEB, new SettingsPresenter.Callback()
        {
            @Override
            public Activity getActivity()
            {
                return SettingsFragment.this.getActivity();
            }

            @Override
            public void updateVisibility(int visibility)
            {
                SettingsFragment.this.progressBar.setVisibility(visibility);
            }

            @Override
            public void refreshList()
            {
                SettingsFragment.this.adapter.setDataset(SettingsFragment.this.settingsPresenter.getDataset());
            }
        });

        mainLayout = view.findViewById(R.id.nested_scroll_view);
        mainLayout.setNestedScrollingEnabled(false);
        // A broadcast goes out only when the vertical position moves: a smaller scrollY sends the
        // up action, a larger one sends the down action, and an unchanged scrollY sends nothing.
        mainLayout.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
        {
            if (scrollY < oldScrollY)
            {
                MyApp.getSharedContext().sendBroadcast(new Intent(Utils.SCROLL_UP_RECEIVER));
            }

            if (scrollY > oldScrollY)
            {
                MyApp.getSharedContext().sendBroadcast(new Intent(Utils.SCROLL_DOWN_RECEIVER));
            }
        });

        // The adapter starts from the presenter's dataset, so it has to be built after the
        // presenter.
        adapter = new SettingsAdapter(settingsPresenter.getDataset());
        RecyclerView recyclerView = mainLayout.findViewById(R.id.recycler);
        progressBar = mainLayout.findViewById(R.id.progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        // Only an arguments bundle with loadDefaultItem explicitly false starts the web request.
        // Missing arguments or a true flag take the default branch, which copies the topics from
        // AppSettings and hides the title and spinner because no load runs.
        if (getArguments() != null && !getArguments().getBoolean("loadDefaultItem"))
        {
            settingsPresenter.executeAPI();
        }
        else
        {
            if (AppSettings.getInstance() != null)
            {
                if(Utils.exists(AppSettings.getInstance().Topics))
                {
                    settingsPresenter.addToTheDataset(AppSettings.getInstance().Topics);
                    adapter.setDataset(settingsPresenter.getDataset());
                }
            }

            mainLayout.findViewById(R.id.title).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Embedded use has no dialog, so the toolbar changes and window sizing below apply only to
        // the popup.
        if(getDialog() == null)
            return;

        if(getActivity() instanceof MainActivity)
        {
            ((MainActivity) getActivity()).hideSearchFromMain();
            ((MainActivity) getActivity()).setToolbarSeperatorColorGrey();
        }

        // The popup size comes from dimension resources in pixels; the window can be null, hence
        // the check before setLayout.
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);

        if (getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(width, height);
    }
}
