/*
 * Shows a widget's posts as an image slider, with a footer and share button that follow whichever
 * page is selected. loadPosts copies and reverses the post list, adds one slide per post, then
 * picks either a static single-slide setup or an auto-cycling one. The page-change listener
 * registered in init reads the same posts list by page index, so the list order must match the
 * order in which slides were added.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SliderBigWidget extends LinearLayout {
    /**
     * Auto-cycle interval in milliseconds, passed to setDuration only when there is more than one
     * post.
     */
    private static final int SLIDER_DURATION = 8000;
    private SliderLayout sliderShow;
    private View mainLayout;
    private FooterWidget footer_widget;
    /**
     * Replaced on each loadPosts call; onPageSelected indexes into it, so it must hold the posts
     * in the order their slides were added.
     */
    private List<Post> posts = new ArrayList<>();
    private PagerIndicator custom_indicator;
    private ImageView share;


    public SliderBigWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderBigWidget(Context context) {
        super(context);
        init();
    }

    public SliderBigWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.slider_big_widget_layout, this);
        sliderShow = findViewById(R.id.media_slider);
        custom_indicator = findViewById(R.id.custom_indicator);
        mainLayout = findViewById(R.id.main_layout);
        footer_widget = findViewById(R.id.footer_widget);
        share = findViewById(R.id.share);

        //set PageChangeListener for gallery slider
        sliderShow.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The footer and share button are updated only here, when a page is selected, and
                // the click listener is rebound each time so it captures the current post.
                final Post post = posts.get(i);
                footer_widget.setupFooter(post);
                if (Utils.exists(post.getSharableLink())) {
                    share.setOnClickListener(view ->
                            MyApp.shareContent(getContext(), post.Title, post.getSharableLink()));
                    share.setVisibility(View.VISIBLE);
                } else share.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public void loadPosts(Widget data) {
        // A null widget or null Posts gives an empty list; otherwise the list is copied, so the
        // reverse below leaves data.Posts in its original order.
        posts = (data == null || data.Posts == null) ? new ArrayList<>() : new ArrayList<>(data.Posts);

        Collections.reverse(posts);

        sliderShow.setVisibility(GONE);

        for (Post post : posts) {
            String layoutFixedRatio = null;
            // Example: an imageratio of "0.75" gives 0.75 * 100 = 75 and the ratio string
            // "h,75:100"; the int cast truncates, so "0.567" gives 56. The same string is built
            // for every post.
            if (data != null && data.ViewOptions != null && !TextUtils.isEmpty(data.ViewOptions.imageratio)) {
                layoutFixedRatio = "h," + ((int) (Double.parseDouble(data.ViewOptions.imageratio) * 100)) + ":100";
            }
            GallerySlideView slide = new GallerySlideView(getContext(), post, layoutFixedRatio);
            sliderShow.addSlider(slide);
        }
        sliderShow.setVisibility(VISIBLE);
        // With one post the slider neither cycles nor shows an indicator, and the empty
        // transformer applies no page transition effect.
        if (posts.size() == 1) {
            //do not auto cycle and no slider effect when it is one post
            sliderShow.stopAutoCycle();
            sliderShow.getPagerIndicator().setVisibility(GONE);
            sliderShow.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {
                }
            });

        } else {
            //AutoCycle every 8 sec
            sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
            sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
            sliderShow.setCustomAnimation(new DescriptionAnimation());
            sliderShow.setDuration(SLIDER_DURATION);
            sliderShow.setCustomIndicator(custom_indicator);
        }

    }
}
