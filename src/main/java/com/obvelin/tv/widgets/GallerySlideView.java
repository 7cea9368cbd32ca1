/*
 * Builds one slider page for a post: a banner image with a parallax style, a title and a summary,
 * and a tap opens the post's details. getView inflates a fresh layout on each call and rebinds the
 * fields. loadImg then fills the image, applying the optional aspect ratio first.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.gjiazhe.scrollparallaximageview.ScrollParallaxImageView;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.MyParallaxStyle;
import com.squareup.picasso.Picasso;

public class GallerySlideView extends BaseSliderView {

    private ScrollParallaxImageView image;
    private TextViewWithFont descriptionTextView, titleTextView;
    private Post post;
    /**
     * A ConstraintLayout dimension ratio string applied to the image; null or empty leaves the
     * layout's own ratio.
     */
    private final String imageRatio;

    public GallerySlideView(Context context, Post post, String imageRatio) {
        super(context);
        this.post = post;
        this.imageRatio = imageRatio;
    }

    @Override
    public View getView() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.slider_view_layout, null);
        image = v.findViewById(R.id.image);
        titleTextView = v.findViewById(R.id.title);
        descriptionTextView = v.findViewById(R.id.description);
        titleTextView.setText(post.Title);
        descriptionTextView.setText(post.Summary);
        image.setParallaxStyles(new MyParallaxStyle());
        loadImg();

        v.setOnClickListener(v1 -> post.startPostDetails(MyApp.ACTIVITY));
        return v;
    }

    private void loadImg() {
        if(!TextUtils.isEmpty(post.getBannerImage())) {
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            // The ratio applies only when the image sits in a ConstraintLayout; setLayoutParams is
            // called again so the changed ratio is laid out.
            if (layoutParams instanceof ConstraintLayout.LayoutParams && !TextUtils.isEmpty(imageRatio)) {
                ((ConstraintLayout.LayoutParams) layoutParams).dimensionRatio = imageRatio;
                image.setLayoutParams(layoutParams);
            }
            // no_image shows while the banner loads and stays if the load fails, the same image
            // used when there is no banner.
            Picasso.get().load(post.getBannerImage()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        } else {
            image.setImageResource(R.drawable.no_image);
        }
    }
}
