/*
 * Shifts a centre-cropped ScrollParallaxImageView's canvas sideways according to the view's
 * horizontal position, giving a horizontal parallax effect. Attaching forces CENTER_CROP.
 * transform does nothing under any other scale type or when the drawable's intrinsic width or
 * height is not positive.
 */
package com.obvelin.tv.utils;

import android.graphics.Canvas;
import android.widget.ImageView;

import com.gjiazhe.scrollparallaximageview.ScrollParallaxImageView;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;

public class MyParallaxStyle  implements ScrollParallaxImageView.ParallaxStyle {

    @Override
    public void onAttachedToImageView(ScrollParallaxImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void transform(ScrollParallaxImageView view, Canvas canvas, int left, int right) {
        if(view.getScaleType() != ImageView.ScaleType.CENTER_CROP){
            return;
        }

        int drawableWidth = view.getDrawable().getIntrinsicWidth();
        int drawableHeight = view.getDrawable().getIntrinsicHeight();
        if(drawableWidth <=0 || drawableHeight <=0){
            return;
        }

        int viewPortWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int viewPortHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;

        // Only an image whose aspect ratio is wider than the viewport's moves; a taller image has
        // no horizontal slack and is drawn unshifted.
        if(drawableWidth * viewPortHeight > drawableHeight * viewPortWidth) {
            // to left
            if (left < -viewPortWidth) {
                left = -viewPortWidth;
            // to right
            } else if (left > screenWidth) {
                left = screenWidth;
            }

            //Scale your parallax factor when left == screenWidth.
            int parallaxFactor = MyApp.getSharedContext().getResources().getInteger(R.integer.parallax_factor);

            // the displayed width of the bitmap.
            float bitmapDisplayedWidth = (float)drawableWidth * viewPortHeight / drawableHeight;

            // the max margin of the bitmap can walk.
            float maxMargin = Math.abs(bitmapDisplayedWidth - viewPortWidth) * 0.5f;
            // the total movement of the bitmap.
            float translateToLeftWhenLeftEqualsScreenWidth = maxMargin * (viewPortWidth - screenWidth) + maxMargin * parallaxFactor * left;
            // Example: an 800x100 image in a 400x100 viewport on a 1000-pixel screen, with a
            // factor of 1, gives maxMargin 200. Left 0 then gives about 85.7, left 600 (view flush
            // right) gives 0, and left 1000 gives about -57.1.
            float translateToLeft = -translateToLeftWhenLeftEqualsScreenWidth / (viewPortWidth + screenWidth);
            canvas.translate(translateToLeft,0);
        }
    }

    @Override
    public void onDetachedFromImageView(ScrollParallaxImageView imageView) {

    }
}
