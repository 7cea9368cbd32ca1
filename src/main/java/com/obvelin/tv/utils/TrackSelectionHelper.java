/*
 * Shows a dialog that lists one renderer's track groups under a default row, and turns the chosen
 * row into a selection override on a DefaultTrackSelector. showSelectionDialog stores the renderer
 * index and its track groups, then builds the view, whose rows are kept in trackViews by group and
 * track index. Tapping a row checks it alone and runs the dialog click handler, which rebuilds the
 * renderer's overrides from the checked rows and dismisses the dialog. These fields are set by
 * showSelectionDialog, so it must run before any click.
 */
package com.obvelin.tv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.obvelin.tv.R;

/**
 * Helper class for displaying track selection dialogs.
 */
public final class TrackSelectionHelper implements View.OnClickListener, DialogInterface.OnClickListener {

    private final DefaultTrackSelector selector;
    private final ExoTrackSelection.Factory adaptiveTrackSelectionFactory;

    private CheckedTextView defaultView;
    /**
     * Rows are indexed as [group][track], mirroring trackGroups; updateViews and both click
     * handlers walk this array.
     */
    private CheckedTextView[][] trackViews;

    private int rendererIndex;
    private TrackGroupArray trackGroups;
    private boolean[] trackGroupsAdaptive;

    /**
     * Kept so the row click handler can pass the shown dialog to the dialog handler, which
     * dismisses it.
     */
    private AlertDialog bitrateDialog;

    /**
     * @param selector The track selector.
     * @param adaptiveTrackSelectionFactory A factory for creating selections that contain multiple
     *     tracks, or null if adaptive selections are not supported.
     */
    public TrackSelectionHelper(DefaultTrackSelector selector,
                                ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /**
     * Shows a selection dialog for a given renderer.
     *
     * @param activity The parent activity.
     * @param title The dialog's title.
     * @param trackInfo The current tracks information.
     * @param rendererIndex The index of the renderer.
     */
    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex) {
        // These fields must be set before buildView runs below, because buildView and the click
        // handlers read them.
        this.rendererIndex = rendererIndex;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        trackGroupsAdaptive = new boolean[trackGroups.length];
        for (int i = 0; i < trackGroups.length; i++) {
            // True only when a factory exists, the renderer reports adaptive support for group i,
            // and the group holds more than one track; a single-track group is never adaptive.
            trackGroupsAdaptive[i] =
                    adaptiveTrackSelectionFactory != null
                            && trackInfo.getAdaptiveSupport(rendererIndex, i, false)
                            != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
                            && trackGroups.get(i).length > 1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // builder.getContext() carries the dialog theme, so the inflated rows and the resolved
        // background attribute match that theme.
        bitrateDialog = builder.setTitle(title).setView(buildView(builder.getContext())).create();
        bitrateDialog.show();
    }

    // View implementation.

    private View buildView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.track_selection_dialog, null);
        ViewGroup root = view.findViewById(R.id.root);

        // Default selection view.
        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.selectableItemBackground});
        // Resolves the theme's selectableItemBackground to a resource id, or 0 if the theme lacks
        // it; the id is read before recycle returns the array to its pool.
        int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
        attributeArray.recycle();

        // Inflated against root without attaching, so the row gets root's layout params and is
        // added explicitly below.
        defaultView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice,
            root, false);
        defaultView.setBackgroundResource(selectableItemBackgroundResourceId);
        defaultView.setText(R.string.selection_default);
        defaultView.setFocusable(true);
        defaultView.setOnClickListener(this);
        root.addView(defaultView);

        // Per-track views.
        boolean haveSupportedTracks = false;
        trackViews = new CheckedTextView[trackGroups.length][];
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup group = trackGroups.get(i);
            trackViews[i] = new CheckedTextView[group.length];
            for (int j = 0; j < group.length; j++) {
                // A divider goes before the first row of each group; an empty group adds neither a
                // divider nor rows.
                if (j == 0) {
                    root.addView(inflater.inflate(R.layout.list_divider, root, false));
                }
                CheckedTextView trackView = (CheckedTextView) inflater.inflate(
                        android.R.layout.simple_list_item_single_choice, root, false);
                trackView.setBackgroundResource(selectableItemBackgroundResourceId);
                trackView.setText(PlayerUtility.buildTrackName(group.getFormat(j)));
                trackView.setFocusable(true);
                trackView.setTag(Pair.create(i, j));
                trackView.setOnClickListener(this);
                trackViews[i][j] = trackView;
                root.addView(trackView);
                // Set for every row added, whatever the renderer's support for that format.
                haveSupportedTracks = true;
            }
        }

        // Reached when there are no groups or when every group is empty.
        if (!haveSupportedTracks) {
            // Indicate that the default selection will be nothing.
            defaultView.setText(R.string.selection_default_none);
        }

        updateViews();
        return view;
    }

    /**
     * Checks the row of the renderer's current override, or the default row when there is none.
     */
    private void updateViews() {
        DefaultTrackSelector.SelectionOverride override =
                selector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
        defaultView.setChecked(override == null);
        for (int i = 0; i < trackViews.length; i++) {
            for (int j = 0; j < trackViews[i].length; j++) {
                // A row is checked when the override targets its group and lists its track, so an
                // override with several tracks checks several rows.
                trackViews[i][j].setChecked(override != null && override.groupIndex == i && override.containsTrack(j));
            }
        }
    }


    // DialogInterface.OnClickListener implementation.

    /**
     * Applies the checked row: the default row clears the renderer's override, a track row fixes
     * playback to that track.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Overrides for this renderer are cleared first, so with the default row checked none is
        // set and the selector falls back to its own choice. The which argument is not read; only
        // the checked state matters. If several rows are checked, each call replaces the previous
        // override for these groups, so the last one in group-then-track order stays.
        DefaultTrackSelector.ParametersBuilder builder = selector.buildUponParameters().clearSelectionOverrides(rendererIndex);
        for (int i = 0; i < trackViews.length; i++) {
            for (int j = 0; j < trackViews[i].length; j++) {
                if (trackViews[i][j].isChecked()) {
                    builder.setSelectionOverride(rendererIndex, trackGroups, new DefaultTrackSelector.SelectionOverride(i, j));
                }
            }
        }
        // Applying the built parameters makes the selector choose tracks for the renderer again.
        selector.setParameters(builder);
        dialog.dismiss();
    }

    // View.OnClickListener implementation.

    /**
     * A tap checks only the tapped row and applies it at once.
     */
    @Override
    public void onClick(View view) {
        defaultView.setChecked(view == defaultView);
        for (CheckedTextView[] group : trackViews) {
            for (CheckedTextView trackView : group) {
                trackView.setChecked(trackView == view);
            }
        }
        // Reuses the dialog handler so a tap applies the choice and closes the dialog at once; the
        // button constant only fills the argument.
        onClick(bitrateDialog, DialogInterface.BUTTON_POSITIVE);
    }

}
