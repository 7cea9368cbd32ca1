/*
 * Every touch event the RecyclerView offers to its item listeners passes through a gesture
 * detector. The item listener is called with the view and its adapter position only when the
 * detector reports a finished single tap over a child that has a valid position.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.utils.IOnItemClickListener;

/**
 * Reports single taps on a RecyclerView's items with the tapped view and its adapter position.
 * Scrolls and long presses are left to the RecyclerView.
 */
public class CustomTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private IOnItemClickListener clickListener;

    public CustomTouchListener(Context context, IOnItemClickListener clickListener) {
        this.clickListener = clickListener;
        // onInterceptTouchEvent tests this detector's answer. Returning true from onSingleTapUp
        // makes onTouchEvent report true for the up event that ends a tap, while the other
        // callbacks keep SimpleOnGestureListener's false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null && clickListener != null) {
            int position = rv.getChildAdapterPosition(child);
            // A child that is being removed, or whose data changed before the next layout, has
            // NO_POSITION, so a tap on it is dropped.
            if (position != RecyclerView.NO_POSITION)
                clickListener.onItemClickListener(child, position);
        }
        // False never claims the gesture, so scrolling and the item views' own touch handling go
        // on as before.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
