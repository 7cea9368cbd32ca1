/*
 * Describes one media attachment of a post, filled by Gson from the JSON keys in the annotations,
 * plus post-level fields that Post.getMainMedia copies in later. getMediaType classifies the item
 * from its type string and from which id or URL fields are present. getUrl and getMediaUrl turn
 * that classification into either a player address or a raw id. toBundle and getVastAd hand the
 * item to a player: the bundle carries the stream address and captions, and the ad pick shuffles
 * the attached ad list.
 */
package com.obvelin.tv.models.post;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.enums.MediaType;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Media implements Serializable {

    @SerializedName("Type")
    public String type;

    @SerializedName("Embed")
    public String Embed;

    /**
     * Set by Post.getMainMedia to the owning post's title.
     */
    public String Title;

    @SerializedName("Description")
    public String Description;

    /**
     * Post.getMainMedia fills this with the post's sharable link.
     */
    public String PostPublicURL;


    public String postID;

    @SerializedName("Placement")
    public String Placement;

    @SerializedName("Thumbnail")
    public String thumbnail;

    @SerializedName("Duration")
    public String duration;


    @SerializedName("YoutubeId")
    public String YoutubeId;


    @SerializedName("Subtitles")
    public String Subtitles;


    @SerializedName("MediaUrl")
    public String mediaUrl;


    @SerializedName("SoundCloudId")
    public String SoundCloudId;


    @SerializedName("Octivid")
    public String Octivid;
    @SerializedName("DailyMotionId")
    public String DailyMotionId;


    @SerializedName("Caption")
    public String Caption;

    public String postThumbnail;


    /**
     * When present, this wins over mediaUrl in getMediaURL and makes a video classify as Stream.
     */
    @SerializedName("OctividStream")
    public String Stream;


    public boolean isLive = false;

    /**
     * Filled by Post.getMainMedia with the post's VAST ads; getVastAd shuffles this list in place.
     */
    public List<OctipulseAd> vastAds;

    /**
     * Prefers Stream over mediaUrl and returns an empty string rather than null when neither
     * exists, so callers such as YouTubeItem can call startsWith on the result.
     */
    public String getMediaURL() {
        return Utils.exists(Stream) ? Stream :
                Utils.exists(mediaUrl)? mediaUrl : "";
    }

    /**
     * Builds a player address for each media kind: ids are wrapped in embed URLs, and direct kinds
     * return their stored field. mp3, and any kind without a case such as external, fall through
     * to Stream, which may be null. For example, a YoutubeId of "abc" gives the embed URL ending
     * in /embed/abc.
     */
    public String getUrl() {
        switch (getMediaType()) {

            case mp4:
                return mediaUrl;
            case mp3:
                break;
            case Soundcloud:
                // The track id is appended to an already URL-encoded track address inside the
                // widget player URL.
                return  "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/" + SoundCloudId+ "&amp;auto_play=false&amp;hide_related=false&amp;show_comments=true&amp;show_user=true&amp;show_reposts=false&amp;visual=true";
            case Image:
                return mediaUrl;
            case YouTube:
                return "https://www.youtube.com/embed/" + YoutubeId;
            case DailyMotion:
                return   "http://www.dailymotion.com/embed/video/" + DailyMotionId;
            case Octivid:
                return  Octivid;
            case Stream:
                return  Stream;
            case WebStream:
                return  mediaUrl;

        }
        return Stream;
    }

    public Media() {

    }

    /**
     * Shortcut for a bare YouTube video. Type "video" with an empty mediaUrl and no Stream or
     * Octivid makes getMediaType reach the YouTube branch.
     */
    public Media(String youTubeId) {
        this.YoutubeId = youTubeId;
        this.type = "video";
        this.mediaUrl = "";
    }

    /**
     * Returns false when Utils.exists reports no type, instead of dereferencing it. The comparison
     * is case-sensitive, unlike the "file" check in getMediaType.
     */
    public boolean isVideo() {
        if (!Utils.exists(type)) return false;
        return type.equals("video");
    }

    public boolean isAudio() {
        if (!Utils.exists(type)) return false;
        return type.equals("audio");
    }

    public boolean isImage() {
        if (!Utils.exists(type)) return false;
        return type.equals("image");

    }

    /**
     * Joins the Constants.THUMBNAIL_CROP parameters with "&" when the thumbnail already has a
     * query string and with "?" otherwise. For example, "a.jpg?w=1" becomes "a.jpg?w=1&" followed
     * by the crop. Returns an empty string when there is no thumbnail.
     */
    public String getCoverImageCrop() {
        if (Utils.exists(thumbnail))
            return thumbnail + (
                    thumbnail.contains("?") ? "&" : "?") + Constants.THUMBNAIL_CROP;
        else
            return "";
    }


    /**
     * "file" is matched ignoring case; the other type values are matched exactly. A live item is
     * YouTube when it has a YouTube id, otherwise WebStream. Audio is Soundcloud when it has a
     * SoundCloud id, otherwise mp3. Any unrecognised type falls back to mp4. Unlike isVideo, this
     * reads type directly, so callers need a non-null type.
     */
    public MediaType getMediaType() {
        if (type.equalsIgnoreCase("file")) {
            return MediaType.external;
        } else if (type.equals("live")) {
            if (Utils.exists(YoutubeId))
                return MediaType.YouTube;
            return MediaType.WebStream;
        } else if (type.equals("image")) {
            return MediaType.Image;
        } else if (type.equals("audio")) {
            if (Utils.exists(SoundCloudId))
                return MediaType.Soundcloud;
            return  MediaType.mp3;

        } else if (type.equals("video")) {
            // A video is a Stream when Stream is set or mediaUrl ends in .m3u8. Otherwise ids are
            // tried in the order Octivid, YouTube, DailyMotion, and a video with none of them is
            // mp4. Example: an .m3u8 mediaUrl together with a YoutubeId still gives Stream.
            if (!(Utils.exists(Stream) || (Utils.exists(mediaUrl) && mediaUrl.endsWith(".m3u8")))) {
                if (Utils.exists(Octivid)) {
                    return MediaType.Octivid;
                }


                if (Utils.exists(YoutubeId)) {
                    return MediaType.YouTube;
                }

                if (Utils.exists(DailyMotionId)) {
                    return MediaType.DailyMotion;
                }

                return MediaType.mp4;
            } else {
                return MediaType.Stream;
            }

        }
        else {
            return MediaType.mp4;
        }
    }

    public String getMediaUrl() {
        return getMediaUrl(getMediaType());
    }
    /**
     * Returns the raw value for a kind rather than a player URL: YouTube and DailyMotion give the
     * bare id, and Soundcloud gives mediaUrl. mp3, WebStream, external and any other kind without
     * a case give an empty string.
     */
    public String getMediaUrl(MediaType type) {
        switch (type) {

            case mp4:
                return mediaUrl;
            case mp3:
                break;
            case Soundcloud:
                return  mediaUrl;
            case Image:
                return mediaUrl;
            case YouTube:
                return YoutubeId;
            case DailyMotion:
                return DailyMotionId;
            case Octivid:
                return  Octivid;
            case Stream:
                return  Stream;
        }
        return "";
    }

    /**
     * Only Stream is sent under "url", not getMediaURL, so an item that has only mediaUrl puts
     * null under that key.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", Stream);
        bundle.putString("post_title", Caption);
        bundle.putString("post_summary", Description);
        bundle.putString("thumbnail", thumbnail);
        bundle.putString("post_thumbnail", postThumbnail);
        bundle.putString("media_type", type);
        return bundle;
    }

    /**
     * Shuffles vastAds in place and then takes the first ad's VideoUnits, so each call gives a
     * random pick. Returns an empty string when there are no ads.
     */
    public String getVastAd() {
        if (Utils.exists(vastAds)) {
            Collections.shuffle(vastAds);
            return vastAds.get(0).VideoUnits;
        } else {
            return "";
        }

    }

    /**
     * True only for type "file", in any letter case.
     */
    public boolean isFile() {
        return getMediaType() == MediaType.external;
    }
}
