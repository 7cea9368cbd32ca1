// Stand-in for ScrollParallaxImageView (com.gjiazhe:scrollparallaximageview, not served by Maven
// Central): an ImageView that redraws while anything in its window scrolls and lets its ParallaxStyle
// transform the canvas from the view's position in the window before the image is drawn.
package com.gjiazhe.scrollparallaximageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ScrollParallaxImageView extends ImageView implements ViewTreeObserver.OnScrollChangedListener {

    private final int[] location = new int[2];
    private ParallaxStyle parallaxStyle;

    public ScrollParallaxImageView(Context context) {
        super(context);
    }

    public ScrollParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxStyles(ParallaxStyle style) {
        if (parallaxStyle != null)
            parallaxStyle.onDetachedFromImageView(this);
        parallaxStyle = style;
        if (style != null)
            style.onAttachedToImageView(this);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (parallaxStyle == null || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        getLocationInWindow(location);
        int count = canvas.save();
        parallaxStyle.transform(this, canvas, location[0], location[1]);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    public interface ParallaxStyle {
        void onAttachedToImageView(ScrollParallaxImageView view);

        void transform(ScrollParallaxImageView view, Canvas canvas, int x, int y);

        void onDetachedFromImageView(ScrollParallaxImageView view);
    }
}
