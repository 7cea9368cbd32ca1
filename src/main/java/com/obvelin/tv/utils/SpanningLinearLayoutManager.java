package com.obvelin.tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose items share the list's length equally: in a horizontal bar of 5
 * items each takes a fifth of the bar's inner width, margins included (a vertical list shares its
 * height).
 */
public class SpanningLinearLayoutManager extends LinearLayoutManager {

    public SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return span(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return span(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return span(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // False when the share changed (new size or item count), so the item gets new params.
        return super.checkLayoutParams(lp)
                && (getOrientation() == HORIZONTAL ? lp.width + lp.leftMargin + lp.rightMargin
                : lp.height + lp.topMargin + lp.bottomMargin) == share();
    }

    private RecyclerView.LayoutParams span(RecyclerView.LayoutParams lp) {
        if (getOrientation() == HORIZONTAL)
            lp.width = share() - lp.leftMargin - lp.rightMargin;
        else
            lp.height = share() - lp.topMargin - lp.bottomMargin;
        return lp;
    }

    private int share() {
        int space = getOrientation() == HORIZONTAL ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.round((float) space / Math.max(1, getItemCount()));
    }
}
