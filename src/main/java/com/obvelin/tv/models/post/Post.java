/*
 * Models a post as mapped from JSON by Gson, with helpers that pick media by placement, format
 * dates and open a details screen. Related widgets in Relatives supply the parent post, the parent
 * id and the parent cover crop, each read from the first widget's first post. Some getters cache
 * into fields (coverImage, parent, parentId), and some change shared objects: getParent prefixes
 * the parent's Title, while getCoverImage and getMainMedia write into the Media they return. The
 * post is Serializable, so startPostDetails can pass it whole as an Intent extra.
 */
package com.obvelin.tv.models.post;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.activities.BaseDetailsActivity;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.TagType;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Post implements Serializable {

    @SerializedName("Title")
    public String Title;

    @SerializedName("PostType")
    public PostType PostType;


    @SerializedName("Content")
    public String Content;

    @SerializedName("Guid")
    public String guid;


    @SerializedName("PublicId")
    public String PublicId;

    /**
     * Gson fills this from the "widgetTitle" key, not from "Label".
     */
    @SerializedName("widgetTitle")
    public String Label;

    @SerializedName("Summary")
    public String Summary;

    @SerializedName("PublicUrl")
    public String PublicUrl;

    @SerializedName("ShortLink")
    public String Shortlink;

    @SerializedName("PostDate")
    public String PostDate;

    @SerializedName("DisplayDate")
    public String DisplayDate;

    @SerializedName("Medias")
    public List<Media> Medias;

    @SerializedName("SubPosts")
    public List<Post> SubPosts;

    /**
     * Has no SerializedName, so Gson maps it from the field name. Only element 0 and its first
     * post are read in this class.
     */
    public List<Widget> Relatives;

    @SerializedName("Metas")
    public List<Meta> Metas;

    @SerializedName("Terms")
    public List<Term> Terms;

    @SerializedName("Tag")
    public TagType Tag;

    /**
     * Filled lazily by getParentId and recomputed while Utils.exists reports it absent.
     */
    private String parentId;

    public String imageratio;

    @SerializedName("PostAds")
    public List<OctipulseAd> ads;


    @SerializedName("Shares")
    public int Shares;


    @SerializedName("Views")
    public int Views;


    /**
     * Prefers the short link and falls back to PublicUrl, which may itself be null.
     */
    public String getSharableLink() {
        return Utils.exists(Shortlink) ? Shortlink : PublicUrl;
    }



    /**
     * Cached by getCoverImage once a cover has been chosen.
     */
    private Media coverImage = null;

    /**
     * Shuffles ads in place before filtering, so the VAST subset comes out in random order.
     * Returns null, not an empty list, when the post has no ads, and an empty list when none of
     * the ads is VAST.
     */
    public List<OctipulseAd> getVastAds() {
        if (Utils.exists(ads)) {
            List<OctipulseAd> vastAds = new ArrayList<>();
            Collections.shuffle(ads);
            for (OctipulseAd ad : ads) {
                if (ad.getType() == AdsType.VAST) {
                    vastAds.add(ad);
                }
            }
            return vastAds;
        }
        return null;

    }


    /**
     * Prefixes in place and returns this so it can be used inside an expression. For example,
     * title "News" with Title "Storm" gives "News: Storm", and a null Title gives "News: ".
     */
    private Post updateTitle(String title) {
        if (Utils.exists(title)) {
            this.Title = title + ": " +
                    (Utils.exists(this.Title) ? this.Title : "");
        }
        return this;
    }

    private Post parent;

    /**
     * The parent is the first post of the first related widget; its Title is prefixed with that
     * widget's Display on the first call, and the parent is kept for later calls.
     */
    public Post getParent() {
        // When no parent is found the result stays null, so the lookup runs again on the next
        // call.
        if (parent == null)
            parent = Utils.exists(Relatives) && Utils.exists(Relatives.get(0).Posts) ?
                Relatives.get(0).Posts.get(0).updateTitle(Relatives.get(0).Display)
                : null;
        return parent;

    }

    public List<Meta> getMetas() {
        return Metas;
    }

    public Date getPostDate() {
        try {

            // PostDate is parsed without a zone, in local time. Unparsable or null input yields
            // null.
            SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            return postDateFormat.parse(PostDate);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Parses PostDate with the same fixed pattern as getPostDate, then reformats it in the default
     * locale with the caller's pattern. Any parse or pattern failure gives an empty string. For
     * example, a PostDate at 14:30:00 formatted with "HH:mm" gives "14:30".
     */
    public String getFullDate(String dateFormat) {
        try {
            SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date date = postDateFormat.parse(PostDate);
            SimpleDateFormat fullDateFormat = new SimpleDateFormat(dateFormat);
            return fullDateFormat.format(date);
        } catch (Exception ex) {
            return "";
        }
    }

    public String getFullDate() {

        return getFullDate("yyyy-MM-dd | HH:mm");
    }

    public String getPostTime() {
        return getFullDate("HH:mm");
    }


    private int getDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Picks a label from the post's age in seconds: below 600 and below 900 give fixed strings,
     * below 3600 gives the whole minutes (1500 s gives 25), below 7000 gives another fixed string.
     * Under 86400 on the same day of month, it gives a fixed prefix plus getPostTime; older posts
     * use getFullDate. A null post date throws inside the try, so the server's DisplayDate is
     * returned.
     */
    public String getDisplayDate() {
        try {
            Date currentDate = new Date();
            Date postDate = getPostDate();
            long diff = currentDate.getTime() - postDate.getTime();

            long dateSeconds = diff / 1000;
            //< 10 min
            if (dateSeconds < 600) {
                return "\u0645\u0646\u0630 \u0642\u0644\u064a\u0644";
            }
            //< 15 min
            else if (dateSeconds < 900) {
                return "\u0645\u0646\u0630 \u062f\u0642\u0627\u0626\u0642";
            }
            // hour
            else if (dateSeconds < 3600) {

                return "\u0645\u0646\u0630 " + dateSeconds / 60 + " \u062f\u0642\u064a\u0642\u0629" ;
            }
            // one hour
            else if (dateSeconds < 7000) {
                return "\u0645\u0646\u0630 \u0633\u0627\u0639\u0629";
            } else if (dateSeconds < 86400 && getDayOfMonth(currentDate) == getDayOfMonth(postDate)) {

                return "\u0627\u0644\u064a\u0648\u0645 " + getPostTime();
            } else {
                return getFullDate();
            }
        } catch (Exception ex) {
            return DisplayDate;
        }
    }

    /**
     * Returns the first term flagged isMain, or null when no term is flagged or Terms is absent.
     */
    public Term getMainTerm() {
        if (Utils.exists(Terms)) {
            for (Term term : Terms) {
                if (term.isMain) {
                    return term;
                }
            }
        }
        return null;
    }

    /**
     * Keeps terms whose taxonomy is exactly "tags". Returns null when Terms is absent and an empty
     * list when no term matches.
     */
    public List<Term> getTags() {
        if (Utils.exists(Terms)) {
            List<Term> resultList = new ArrayList<>();
            for (Term term : Terms) {
                if (Utils.exists(term.taxonomy) && term.taxonomy.equals("tags")) {
                    resultList.add(term);
                }
            }
            return resultList;
        }
        return null;
    }


    /**
     * Returns an empty string when there is no cover; the cover's own thumbnail may still be null.
     */
    public String getThumbnail() {
        return getCoverImage() != null ? getCoverImage().thumbnail : "";
    }

    public String getCoverImageCrop() {
        return getCoverImage() != null ? getCoverImage().getCoverImageCrop() : "";
    }

    /**
     * Reads the cover crop of the first related widget's first post, and only when that post has
     * media.
     */
    public String getParentCoverImageCrop() {
        return Utils.exists(Relatives) && Utils.exists(Relatives.get(0).Posts) && Utils.exists(Relatives.get(0).Posts.get(0).Medias)
                ?
                Relatives.get(0).Posts.get(0).getCoverImage().getCoverImageCrop()
                : "";
    }

    /**
     * The first media placed "cover" wins at once; otherwise the last one placed "main" is kept;
     * with neither, the first media in the list is used. For example, placements [main, null,
     * main] pick the third and [main, cover] pick cover. The choice is cached, and any exception
     * returns null.
     */
    public Media getCoverImage() {
        if (Medias == null)
            return null;
        try {
            if (coverImage == null) {
                for (Media media : Medias) {
                    if (media.Placement == null)
                        continue;
                    if (media.Placement.equals("cover")) {
                        coverImage = media;
                        break;
                    } else if (media.Placement.equals("main")) {
                        coverImage = media;
                    }
                }
                if (coverImage == null) {
                    if (Utils.exists(Medias))
                        coverImage = Medias.get(0);
                }
            }

            // This writes into the shared Media: an image cover without a thumbnail takes mediaUrl
            // as its thumbnail, and every holder of that object sees the change.
            if (coverImage != null && (coverImage.type.equalsIgnoreCase("image"))) {
                if (!Utils.exists(coverImage.thumbnail)) {
                    coverImage.thumbnail = coverImage.mediaUrl;
                }
            }
            return coverImage;

        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * A media placed "banner" is sized through MediaHelper.generateImageURL with fixed arguments;
     * otherwise the cover crop is used. Returns null, not an empty string, when Medias is null.
     */
    public String getBannerImage() {
        if (Medias == null)
            return null;
        for (Media media : Medias) {
            if (media.Placement != null && media.Placement.equals("banner")) {
                return MediaHelper.generateImageURL(media,  90, 800);
            }
        }

        return getCoverImageCrop();
    }

    /*
    return featured logo
     */
    public String getLogoImage() {
        if (Medias == null)
            return "";
        for (Media media : Medias) {
            if (media.Placement != null && media.Placement.equals("logo")) {
                return media.getCoverImageCrop();
            }
        }
        return "";
    }


    /**
     * Caches the first related post's PublicId. Without relatives it becomes an empty string and
     * is looked up again on each call.
     */
    public String getParentId() {
        if (!Utils.exists(parentId)) {
            parentId = Utils.exists(Relatives) && Utils.exists(Relatives.get(0).Posts)
                    ? Relatives.get(0).Posts.get(0).PublicId
                    : "";
        }
        return parentId;
    }


    /**
     * Does nothing when neither PublicId nor guid is present. A PublicId of "0" opens PublicUrl
     * through MyApp.loadPage as a list page instead of the details screen. Otherwise the whole
     * post and the options, which may be null, go into the Intent extras.
     */
    public void startPostDetails(Activity activity, ViewOptions options) {

        if (Utils.exists(PublicId) || Utils.exists(guid)) {
            if ("0".equals(PublicId)) {
                MyApp.loadPage(Title, PublicUrl, "list");
            } else {

                activity.startActivity(new Intent(activity, BaseDetailsActivity.class)
                        .putExtra("post", this)
                        .putExtra("view_options", options)
                );
            }
        }
    }

    public void startPostDetails(Activity activity) {
        startPostDetails(activity, null);
    }


    /**
     * Collects media placed "gallery", or whose placement is a substring of "topbottomleftright",
     * such as top, left or bottomleft. Returns null when there is no media, otherwise a list that
     * may be empty.
     */
    public List<Media> getGallery() {
        if (!Utils.exists(Medias))
            return null;
        List<Media> result = new ArrayList<>();
        for (Media media : Medias) {
            if (Utils.exists(media.Placement) && (media.Placement.equals("gallery") || "topbottomleftright".contains(media.Placement))) {
                result.add(media);
            }
        }

        return result;
    }


    /**
     * Returns the first media placed "main" after stamping it with this post's title, summary,
     * sharable link, id, cover crop and a freshly shuffled VAST list. The stamping changes the
     * stored Media, so later readers of Medias see these values. Returns null when there is no
     * such media or any step throws.
     */
    public Media getMainMedia() {
        try {
            if (!Utils.exists(Medias)) {
                return null;
            }

            for (Media media : Medias) {
                if (media != null && Utils.exists(media.Placement)
                        && media.Placement.equals("main")) {
                    media.Caption = this.Title;
                    media.PostPublicURL = this.getSharableLink();
                    media.Description = this.Summary;
                    media.postID = this.PublicId;
                    media.Title = this.Title;
                    media.postThumbnail = this.getCoverImageCrop();
                    media.vastAds = this.getVastAds();
                    return media;
                }
            }



        }
        catch (Exception ex) {
            return null;
        }
        return null;
    }


    /**
     * True only when PostType and its Code are both present and Code equals "pages", ignoring
     * case.
     */
    public boolean isPage() {
        return   PostType != null
                && PostType.Code != null
                &&  PostType.Code.equalsIgnoreCase("pages");
    }
}
