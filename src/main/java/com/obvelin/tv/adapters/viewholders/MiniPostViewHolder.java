/*
 * Binds a Post into a compact card whose layouts differ. Almost every looked-up view may be
 * absent, so most are null-checked before use. setValues applies the ViewOptions background and
 * optional video colouring. It then fills either the footer widget or the tag-and-date pair, the
 * summary, the play marker, the title with long-press sharing, the share button and the first
 * related post, and calls displayImage last. displayImage either loads the cover with Picasso at
 * the ratio from ViewOptions, or hides the image and re-anchors the footer's constraints. setTight
 * narrows the row on its own.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.enums.MediaType;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.FooterWidget;
import com.squareup.picasso.Picasso;

public class MiniPostViewHolder extends RecyclerView.ViewHolder {

    public FooterWidget footer_widget;
    public TextView title;
    public TextView upRelative;
    public View contentLayout;
    public View progressBar;
    public TextView postDate;
    public TextView content;
    public TextView views;
    public ImageView image;
    public View details;
    public TextView post_type;
    public TextView author_name;
    public View mainLayout;
    public View parentLayout;
    public Post post;
    public View share;
    public View playNow;
    public ViewOptions viewOptions;

    private View vertical_seperator;
    public boolean nativeAdLoaded = false;

    public MiniPostViewHolder(View view, ViewOptions viewOptions) {
        super(view);
        this.viewOptions = viewOptions;
        footer_widget = view.findViewById(R.id.footer_widget);
        this.title = view.findViewById(R.id.title);
        upRelative = view.findViewById(R.id.up_relative);
        contentLayout = view.findViewById(R.id.content_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        this.postDate = view.findViewById(R.id.post_date);
        this.content = view.findViewById(R.id.content);
        this.views = view.findViewById(R.id.view_count);
        this.image = view.findViewById(R.id.image);
        this.details = view.findViewById(R.id.details);
        this.post_type = view.findViewById(R.id.post_type);
        this.author_name = view.findViewById(R.id.author_name);
        this.playNow = view.findViewById(R.id.play_now_text);
        share = view.findViewById(R.id.share);
        mainLayout = view.findViewById(R.id.main_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        vertical_seperator = view.findViewById(R.id.vertical_seperator);
    }

    public void setTitle(String title) {
        if (this.title != null)
            this.title.setText(title.trim());
    }

    /**
     * Replaces the row width with the row_tight_width dimension. It does nothing when the layout
     * has no main_layout.
     */
    public void setTight() {

        if (mainLayout == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
        // getDimension returns pixels as a float; the cast truncates any fraction.
        layoutParams.width = (int)  MyApp.getSharedContext().getResources().getDimension(R.dimen.row_tight_width);
        mainLayout.setLayoutParams(layoutParams);
    }

    public void setValues(Post post, Context context) {

        this.post = post;
        final Media media = this.post.getMainMedia();

        // A CardView is coloured through setCardBackgroundColor so its card background drawable is
        // kept. Other views get a plain background colour.
        if (mainLayout != null && viewOptions != null) {
            if (Utils.exists(this.viewOptions.itemBackground)) {

                if (mainLayout instanceof CardView) {
                    ((CardView) mainLayout).setCardBackgroundColor(Utils.getColor(this.viewOptions.itemBackground));
                } else {
                    mainLayout.setBackgroundColor(Utils.getColor(this.viewOptions.itemBackground));
                }
            }
        }

        // Video colouring applies only when the main media type is "video" (ignoring case) and the
        // resource flag is on. The title is recoloured only when contentLayout exists.
        if ((media != null) && (media.type.equalsIgnoreCase("video"))
                && context.getResources().getBoolean(R.bool.enable_video_widget_coloring)) {
            if (contentLayout != null) {
                contentLayout.setBackgroundColor(context.getResources().getColor(R.color.video_background_color));
                title.setTextColor(context.getResources().getColor(R.color.video_text_color));
            }
        }

        // When the layout has a footer widget, it shows the post's footer data. Otherwise the tag
        // label, separator and date are filled in by hand.
        if (footer_widget != null) {
            footer_widget.setupFooter(this.post);

        } else {
            if (this.post.Tag != null) {
                if (this.post_type != null) {
                    this.post_type.setText(this.post.Tag.Title);
                    int color;
                    if (this.post.Tag != null) {
                        color = Utils.getColor(this.post.Tag.Style);
                    } else {
                        color = -1;
                    }

                    // A style colour of -1 falls back to grey #676767. Since -1 is also opaque
                    // white as an ARGB int, a white style ends up grey too.
                    if (color == -1) {
                        color = Utils.getColor("#676767");
                    }

                    this.post_type.setTextColor(color);
                    this.post_type.setVisibility(View.VISIBLE);
                }
                if (vertical_seperator != null)
                    vertical_seperator.setVisibility(View.VISIBLE);
            } else {
                if (this.post_type != null) {
                    this.post_type.setVisibility(View.GONE);
                }
                if (vertical_seperator != null)
                    vertical_seperator.setVisibility(View.GONE);
            }

            if (this.postDate != null) {
                this.postDate.setVisibility(View.VISIBLE);
                this.postDate.setText(this.post.getDisplayDate());

            }
        }


        // The summary row is hidden when the post has no summary, and shown again when a recycled
        // row gets one.
        if (this.content != null) {
            if (!Utils.exists(this.post.Summary)) {
                this.content.setVisibility(View.GONE);
            } else {
                this.content.setText(this.post.Summary);
                this.content.setVisibility(View.VISIBLE);
            }
        }

        if (this.playNow != null) {

            // "Play now" appears only for media that is neither an image nor a file, and never
            // when the post has no main media.
            if (media != null && media.getMediaType() != MediaType.Image && !media.isFile()) {
                this.playNow.setVisibility(View.VISIBLE);
            } else {
                this.playNow.setVisibility(View.GONE);
            }
        }

        if (this.title != null) {
            this.title.setText(this.post.Title.trim());
            // Only the Dark colour type sets a title colour here.
            if (viewOptions.getColor() == ColorType.Dark) {
                this.title.setTextColor(MyApp.getSharedContext().getResources().getColor( R.color.text_color_dark));
            }
            // Returning false reports the long press as not consumed after the share sheet is
            // started.
            this.title.setOnLongClickListener(v -> {
                MyApp.shareContent(context, this.post.Title, this.post.getSharableLink());

                return false;
            });
        }

        if (share != null) {
            // The share button is shown only when the post has a sharable link.
            if (Utils.exists(this.post.getSharableLink())) {
                share.setOnClickListener(v -> {
                    MyApp.shareContent(context, this.post.Title, this.post.getSharableLink());
                });
                share.setVisibility(View.VISIBLE);
            } else {
                share.setVisibility(View.GONE);
            }
        }
        // Show relative if its available
        if (Utils.exists(this.post.Relatives) && Utils.exists(post.Relatives.get(0).Posts)) {

            // Only the first post of the first relative group is offered. Tapping it opens details
            // through MyApp.ACTIVITY rather than the bind context.
            Post relativePost = post.Relatives.get(0).Posts.get(0);

            if (upRelative != null) {
                upRelative.setVisibility(View.VISIBLE);
                upRelative.setText(relativePost.Title);
                upRelative.setOnClickListener((view) -> {
                    relativePost.startPostDetails(MyApp.ACTIVITY);
                });
            }
        } else if (upRelative != null) {
            upRelative.setVisibility(View.GONE);
        }

        // Runs last because the no-image branch reads upRelative's visibility, which is set just
        // above.
        displayImage();
    }


    private void displayImage() {
        String url = null;
        if (image == null) return;


        if (MediaHelper.getCoverImage(post, viewOptions) != null) {
            url = MediaHelper.generateImageURL(MediaHelper.getCoverImage(post, viewOptions), 90, 500, viewOptions);
        }

        if (Utils.exists(url)) {
            // Each image gets a transition name of "img" plus the post's PublicId.
            // setTransitionName exists only from API 21 (Lollipop), hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                image.setTransitionName("img" + post.PublicId);

            image.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(url)) {

                ViewGroup.LayoutParams layoutParams = this.image.getLayoutParams();
                if (layoutParams instanceof ConstraintLayout.LayoutParams && Utils.exists(viewOptions.imageratio)) {
                    ConstraintLayout.LayoutParams clLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;
                    try {
                        // The ratio becomes a whole percentage, e.g. "0.5625" gives 56.25, then
                        // "h,56:100". Text that is not a number leaves the existing layout params
                        // unchanged.
                        double ratioInPercent = Double.parseDouble(viewOptions.imageratio) * 100;
                        clLayoutParams.dimensionRatio = "h," + ((int) ratioInPercent) + ":100";
                        image.setLayoutParams(clLayoutParams);
                    } catch (NumberFormatException ignored) {
                    }
                }


                image.setVisibility(View.VISIBLE);
                Picasso.get().
                        load(url)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(image);


            } else {
                image.setImageResource(R.drawable.no_image);
            }
        } else {
            // With no image, the footer is re-anchored. Its bottom constraint is cleared first. If
            // the related link or the author name is visible, the footer's bottom is pinned to the
            // content bottom with medium spacing; otherwise the footer's top sits under the title.
            image.setVisibility(View.GONE);

            if (this.contentLayout instanceof ConstraintLayout) {
                ConstraintSet set = new ConstraintSet();
                set.clone((ConstraintLayout) contentLayout);

                if (this.footer_widget != null)
                    set.clear(this.footer_widget.getId(), ConstraintSet.BOTTOM);

                if (this.footer_widget != null && upRelative != null && upRelative.getVisibility() == View.VISIBLE) {
                    set.connect(this.footer_widget.getId(), ConstraintSet.BOTTOM, this.contentLayout.getId(), ConstraintSet.BOTTOM, MyApp.ACTIVITY.getResources().getDimensionPixelOffset(R.dimen.spacing_medium));
                } else if (this.footer_widget != null && this.author_name != null && author_name.getVisibility() == View.VISIBLE) {
                    set.connect(this.footer_widget.getId(), ConstraintSet.BOTTOM, this.contentLayout.getId(), ConstraintSet.BOTTOM, MyApp.ACTIVITY.getResources().getDimensionPixelOffset(R.dimen.spacing_medium));
                } else if (this.footer_widget != null && this.title != null) {
                    set.connect(this.footer_widget.getId(), ConstraintSet.TOP, this.title.getId(), ConstraintSet.BOTTOM, 0);
                }

                set.applyTo((ConstraintLayout) contentLayout);
            }
        }
    }


}
