/*
 * Draws a separator drawable beneath each visible RecyclerView child except the last, spanning the
 * list's width inside its horizontal padding.
 */
package com.obvelin.tv.utils;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;

public class MyDividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable mDivider;

    public MyDividerItemDecoration(){
        // Loaded once from MyApp.getSharedContext(), so the constructor takes no Context.
        mDivider =  MyApp.getSharedContext().getResources().getDrawable(R.drawable.full_menu_list_seperator);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 leaves the last visible child without a divider: with 5
        // children on screen, 4 dividers are drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
