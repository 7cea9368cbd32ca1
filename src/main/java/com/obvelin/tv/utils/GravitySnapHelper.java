package com.obvelin.tv.utils;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the item nearest to an edge onto that edge when scrolling stops: the start edge (left in
 * LTR, right in RTL, or the top) for Gravity.START / TOP, the end edge for Gravity.END / BOTTOM.
 * Layout managers other than LinearLayoutManager snap to the centre as LinearSnapHelper does.
 */
public class GravitySnapHelper extends LinearSnapHelper {
    private final boolean snapToEnd;

    public GravitySnapHelper(int gravity) {
        snapToEnd = gravity == Gravity.END || gravity == Gravity.BOTTOM;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (!(layoutManager instanceof LinearLayoutManager))
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        int[] out = new int[2];
        out[layoutManager.canScrollHorizontally() ? 0 : 1] = distance(layoutManager, targetView);
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager))
            return super.findSnapView(layoutManager);
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        // Once the far end of the list is fully shown nothing snaps, or its last items could
        // never be seen whole.
        if (snapToEnd ? manager.findFirstCompletelyVisibleItemPosition() == 0
                : manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1)
            return null;
        View closest = null;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            int d = Math.abs(distance(manager, child));
            if (d < min) {
                min = d;
                closest = child;
            }
        }
        return closest;
    }

    private int distance(RecyclerView.LayoutManager manager, View view) {
        boolean horizontal = manager.canScrollHorizontally();
        OrientationHelper helper = horizontal ? OrientationHelper.createHorizontalHelper(manager)
                : OrientationHelper.createVerticalHelper(manager);
        // In RTL the start of a horizontal list is its right edge.
        boolean end = snapToEnd != (horizontal && manager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        return end ? helper.getDecoratedEnd(view) - helper.getEndAfterPadding()
                : helper.getDecoratedStart(view) - helper.getStartAfterPadding();
    }
}
