package com.my.tv.exoplayermodule.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches on a view into taps, double taps and swipes. A swipe's direction is fixed once the
 * finger has moved past the touch slop: onBeforeMove gets it, onMove gets it with the distance
 * from the touch-down point along that direction in pixels, and onAfterMove follows when the
 * finger lifts. With continuous set, onMove comes on every move (for sliders such as volume or
 * brightness); otherwise once per swipe, when the finger lifts beyond where it went down.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    public enum Direction {
        LEFT, RIGHT, UP, DOWN
    }

    private final boolean continuous;
    private GestureDetector gestureDetector;
    private View view;
    private float startX, startY;
    private Direction direction;

    public OnSwipeTouchListener(boolean continuous) {
        this.continuous = continuous;
    }

    public abstract void onMove(Direction direction, float moveDistance);

    public abstract void onAfterMove();

    public abstract void onBeforeMove(Direction direction);

    public abstract void onClick(View view);

    public abstract void onDoubleTap(MotionEvent e);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view = v;
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onClick(view);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    OnSwipeTouchListener.this.onDoubleTap(e);
                    return true;
                }
            });
        }
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                direction = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                if (direction == null) {
                    if (Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop())
                        break;
                    direction = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? Direction.LEFT : Direction.RIGHT)
                            : (dy < 0 ? Direction.UP : Direction.DOWN);
                    onBeforeMove(direction);
                }
                if (continuous)
                    onMove(direction, distance(dx, dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction != null) {
                    float d = distance(event.getX() - startX, event.getY() - startY);
                    // A swipe counts only if it lifts beyond where it began.
                    if (!continuous && event.getActionMasked() == MotionEvent.ACTION_UP && d > 0)
                        onMove(direction, d);
                    onAfterMove();
                }
                direction = null;
                break;
        }
        // Kept, so the rest of the gesture reaches this listener after the touch-down.
        return true;
    }

    /**
     * How far the finger went in the swipe's direction; negative when it has come back past the
     * touch-down point.
     */
    private float distance(float dx, float dy) {
        switch (direction) {
            case LEFT:
                return -dx;
            case RIGHT:
                return dx;
            case UP:
                return -dy;
            default:
                return dy;
        }
    }
}
