/*
 * Overlay that shows a description text and a share button. The layout is inflated at
 * construction, and setShareText later drives the button's visibility and click action. Clicking
 * share passes the last description and share text given to this view to MyApp.shareContent.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

public class ImageOverlayView extends RelativeLayout {
    private TextView tvDescription;
    private String sharingText;
    private String description;

    public ImageOverlayView(Context context) {
        super(context);
        init();
    }

    public ImageOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The text is also kept in a field, so a later share sends the same description that is shown
     * on screen.
     */
    public void setDescription(String description) {
        tvDescription.setText(description);
        this.description = description;
    }

    public void setShareText(String sharingText) {
        this.sharingText = sharingText;
        View ivShare = findViewById(R.id.btnShare);
        ivShare.setVisibility(Utils.exists(sharingText) ? View.VISIBLE : View.GONE);
        ivShare.setOnClickListener(v -> sendShareIntent());
    }

    private void sendShareIntent() {
        MyApp.shareContent(getContext(), description, sharingText);
    }

    /**
     * When init runs from a constructor, sharingText has not been assigned yet, so setShareText is
     * what later sets the button's final visibility and click action.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.view_image_overlay, this);
        tvDescription = view.findViewById(R.id.tvDescription);
        View ivShare = view.findViewById(R.id.btnShare);
        if (!Utils.exists(sharingText)) {
            ivShare.setVisibility(View.GONE);
        } else {
            ivShare.setOnClickListener(v -> sendShareIntent());
        }
    }
}
