package com.obvelin.tv.utils;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;

/**
 * Pinch on the landscape 16:9 WebView: spreading the fingers zooms the frame until it fills its
 * parent (cropping the overflow), pinching them together brings it back to its own size. The
 * overlay shows while the pinch lasts.
 */
public class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private WebView webView;
    private View overlay;
    private float scale = 1f;

    public PinchListener(WebView webView, View overlay) {
        this.webView = webView;
        this.overlay = overlay;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1f;
        if (overlay != null)
            overlay.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (overlay != null)
            overlay.setVisibility(View.GONE);
        View parent = (View) webView.getParent();
        if (scale == 1f || parent == null || webView.getWidth() == 0 || webView.getHeight() == 0)
            return;
        // The zoom that makes the frame cover the parent both ways, e.g. 1.22 for a 16:9 frame on
        // a 19.5:9 screen.
        float fill = Math.max((float) parent.getWidth() / webView.getWidth(),
                (float) parent.getHeight() / webView.getHeight());
        float zoom = scale > 1f ? Math.max(fill, 1f) : 1f;
        webView.setScaleX(zoom);
        webView.setScaleY(zoom);
    }
}
