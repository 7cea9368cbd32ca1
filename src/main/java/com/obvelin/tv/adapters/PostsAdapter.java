/*
 * Renders a widget's posts as mini post cards, cycling through the design's layout styles by
 * position and tightening them when the design asks. Each bind sets the card's values, layout
 * direction and click handlers, and may animate the card in. When the post's first relative is an
 * editor or author with posts, the bind also shows that person's name and the first post's image.
 * Taps go through the static onClickEvent, which maps the widget's ActionType to media, series,
 * playlist, image viewer or post details. prev_position carries the last bound position between
 * binds to choose the animation direction.
 */
package com.obvelin.tv.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.MiniPostViewHolder;
import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.MediaType;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.BaseDesign;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapter extends RecyclerView.Adapter<MiniPostViewHolder> {

    /**
     * Only appendPosts adds to this list, and nothing here removes from it.
     */
    private List<Post> dataSet=new ArrayList<>();
    /**
     * Layout resource ids used as view types; the list must hold at least one, since
     * getItemViewType takes position modulo its size.
     */
    private List<Integer> styles;
    private String moreLink;
    private Context context;
    private boolean isTight;
    private int prev_position=0;
    private ViewOptions viewOptions;
   private String widgetTitle;
    public PostsAdapter(Context context, BaseDesign design, Widget widget) {
        // Posts are appended before any other field is set; a widget with null Posts starts with
        // an empty list.
        appendPosts(widget);
        this.styles = design.styles;
        this.moreLink = widget.MoreLink;
        this.context=context;
        this.isTight=design.isTight;
        this.viewOptions=widget.ViewOptions;
        widgetTitle=widget.getTitle();
    }

    /**
     * Adds the widget's posts after the current ones; the caller must notify the RecyclerView for
     * them to appear.
     */
    public void appendPosts(Widget widget){
        if(widget.Posts!=null)
            dataSet.addAll(widget.Posts);
    }
    @Override
    public int getItemViewType(int position) {
        // With styles [A, B], positions 0, 1, 2, 3 get A, B, A, B; rows with the same id share
        // recycled holders.
        return styles.get(position % styles.size());
    }

    @Override
    public MiniPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new MiniPostViewHolder(v,viewOptions);

    }


    @Override
    public void onBindViewHolder(MiniPostViewHolder holder, int position) {
        Post data = dataSet.get(position);
        holder.nativeAdLoaded = true;
        holder.setValues(data,context);
        if(holder.mainLayout!=null) {
            // The layout runs LTR only when viewOptions has an imagelocation other than "left"
            // (case ignored). Null options, a null location or "left" give RTL, so "right" gives
            // LTR and "LEFT" gives RTL.
            if (viewOptions != null && !(viewOptions.imagelocation == null | "left".equalsIgnoreCase(viewOptions.imagelocation))) {
                holder.mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else
                holder.mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        setOnclickListeners(holder, data, position,widgetTitle);
        if (isTight) {
            holder.setTight();
        }
        //ANIMATION
        if (context.getResources().getBoolean(R.bool.animate_transition)){
            // A position higher than the last one bound plays up_from_bottom, otherwise
            // bottom_from_top; binding 5 after 4 slides up, and binding 3 after 4 slides down.
            Animation animation = AnimationUtils.loadAnimation(context, (position > prev_position) ? R.anim.up_from_bottom
                    : R.anim.bottom_from_top);
            holder.itemView.startAnimation(animation);}
        // Updated on every bind, whether or not the animation ran.
        prev_position=position;

        /*
        THIS CODE IS USED TO SHOW WRITER/EDITOR NAME AND FIRST POST UNDER HIS/HER NAME
        */
        if(holder.author_name!=null && Utils.exists(data.Relatives)&& data.Relatives.get(0).Type !=null && (data.Relatives.get(0).Type.equalsIgnoreCase("editor") || data.Relatives.get(0).Type.equalsIgnoreCase("author")) && Utils.exists(data.Relatives.get(0).Posts)){
            // Reached only when the layout has an author_name view and the first relative is an
            // editor or author with posts. The name shows that post's title, and tapping it loads
            // "posts/<PublicId>" in the relative's style.
            Post editorPost=data.Relatives.get(0).Posts.get(0);
            holder.title.setText(data.Title);
            holder.author_name.setText(editorPost.Title);
            holder.author_name.setOnClickListener((view)->
                    MyApp.loadPage(editorPost.Title,"posts/"+editorPost.PublicId,data.Relatives.get(0).getStyle())
            );
            // The card image is replaced by the editor post's cover; without a cover Url it shows
            // no_image and its visibility is left as the earlier bind set it.
            if (Utils.exists(editorPost.getCoverImage().getUrl())) {
                    holder.image.setVisibility(View.VISIBLE);
                    Picasso.get().load(editorPost.getCoverImage().getUrl()).placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.no_image);
            }
        }
    }

    /**
     * A null viewOptions does nothing and NO_ACTION returns. DETAILS on a post with main media
     * starts the media list at position. DETAILS on a post with no main media falls through to the
     * last else and opens post details.
     */
    public static void onClickEvent(ViewOptions viewOptions, List<Post> dataSet, String moreLink, final Post data, final int position, String widgetTitle) {


        if (data.getMainMedia() != null && viewOptions != null && viewOptions.getActionType() == ActionType.DETAILS) {
           MediaHelper.startMedia(dataSet, position);
        } else if(viewOptions != null) {
            if(viewOptions.getActionType() ==ActionType.NO_ACTION)
                return;
            if(viewOptions.getActionType() ==ActionType.PLAYSERIES){
                MediaHelper.startSeries(data.PublicId, data.PublicId,false,moreLink,widgetTitle);
            }
            else if(viewOptions.getActionType() ==ActionType.PLAYPEERS){
                // Plays from the parent when there is one: parent P and post C pass (P, C, false),
                // while a post without a parent passes itself twice and true.
                MediaHelper.startSeries(Utils.exists(data.getParentId())?data.getParentId(): data.PublicId,
                        data.PublicId,
                        !Utils.exists(data.getParentId()),moreLink,widgetTitle);
            }
            else if(viewOptions.getActionType() ==ActionType.PLAYLIST){
            MediaHelper.startPlaylist(dataSet,position,moreLink,widgetTitle);
        }

        else if(viewOptions.getActionType() ==ActionType.IMAGEVIEWER){
            MediaHelper.startImageViewerGallery(data);
        }
        else {
            data.startPostDetails(MyApp.ACTIVITY, viewOptions);
        }
    }
    }
    private void setOnclickListeners(MiniPostViewHolder holder, Post data, int position,String widgetTitle) {
        // Null options or NO_ACTION give a null listener, which clears any listener left by a
        // previous bind on a recycled holder.
        View.OnClickListener clickListener=viewOptions != null && viewOptions.getActionType() !=ActionType.NO_ACTION ? (v -> onClickEvent(viewOptions,dataSet,moreLink,data,position,widgetTitle)):null;
            if (holder.mainLayout != null) {
                holder.mainLayout.setOnClickListener(clickListener);
            } if (holder.contentLayout != null) {
                holder.contentLayout.setOnClickListener(clickListener);
            } if (holder.parentLayout != null) {
                holder.parentLayout.setOnClickListener(clickListener);
            } if (holder.title != null) {
                holder.title.setOnClickListener(clickListener);
            } if (holder.image != null) {
                holder.image.setOnClickListener(clickListener);
            } if (holder.playNow != null) {
                holder.playNow.setOnClickListener(clickListener);
            } if (holder.playNow instanceof TextView && data.getMainMedia() != null) {
                String icon = "";
                Media m = data.getMainMedia();
                if (m != null && m.getMediaType() != null) {
                    switch (m.getMediaType()) {
                        case Image:
                            icon = context.getString(R.string.fa_image);
                            break;
                        case Stream:
                        case DailyMotion:
                        case Octivid:
                        case Soundcloud:
                        case WebStream:
                        case mp3:
                        case mp4:
                        case YouTube:
                            icon = context.getString(R.string.fa_play);
                            break;
                        case external:
                            icon = context.getString(R.string.fa_arrow_down);
                            break;
                    }
                }
                if (!TextUtils.isEmpty(icon)) ((TextView) holder.playNow).setText(icon);
            }
            // Under NO_ACTION the footer's post_type view also loses its tap handler.
            if(viewOptions!=null && viewOptions.getActionType() ==ActionType.NO_ACTION && holder.footer_widget!=null && holder.footer_widget.post_type!=null){
                holder.footer_widget.post_type.setOnClickListener(null);
            }
    }

    @Override
    public void onViewDetachedFromWindow(MiniPostViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels an entry animation still running when the card leaves the window, so a reused
        // view does not start out mid-animation.
        holder.itemView.clearAnimation();
    }
    @Override
    public int getItemCount() {
        return Utils.exists(dataSet) ? dataSet.size() : 0;
    }
}
