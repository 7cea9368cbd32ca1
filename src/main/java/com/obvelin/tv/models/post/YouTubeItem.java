/*
 * Turns posts into entries for a video list: each post gives one entry, followed by one entry for
 * each of its sub-posts. An entry carries either a YouTube id with a thumbnail built from the
 * youtube_thumbnail_format string resource, or a direct media URL with the post's cover crop. The
 * second case applies to a video or audio main media that has no YouTube id. Sub-post entries
 * reuse the parent post's id, title, tag, link and cover, so only the id, thumbnail and URL differ
 * between them.
 */
package com.obvelin.tv.models.post;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.TagType;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class YouTubeItem implements Serializable {
    public String title;
    public String imageUrl;
    public String youTubeId;
    public String playlistImageUrl;
    public String postId;
    public String url;
    public TagType tag;
    public String displayDate;
    public String shortLink;


    public YouTubeItem(String postId, String title, String imageUrl,String youTubeId , String playlistImageUrl, String url, TagType tag, String displayDate, String shortLink) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.playlistImageUrl = playlistImageUrl;
        this.postId = postId;
        this.url = url;
        this.youTubeId = youTubeId;
        this.tag = tag;
        this.displayDate = displayDate;
        this.shortLink = shortLink;
    }


    /**
     * posts must be non-null, and MyApp's shared context must be available for the thumbnail
     * format. When neither branch applies, the entry gets an empty image and a null url, and ytId
     * keeps whatever MediaHelper returned.
     */
    public static ArrayList<YouTubeItem> generateYouTubeItems(List<Post> posts) {
        ArrayList<YouTubeItem> youTubeItems = new ArrayList<>();
        for (Post post : posts) {
            String imgUrl = "", postUrl = null, ytId = null;
            String playlistImage = post.getParentCoverImageCrop();
            if (Utils.exists(ytId = MediaHelper.getYouTube(post))) {
                imgUrl = MessageFormat.format(MyApp.getSharedContext().getString(R.string.youtube_thumbnail_format), ytId);
            } else if (post.getMainMedia() != null && Utils.exists(post.getMainMedia().mediaUrl) &&
                    (post.getMainMedia().isVideo() || post.getMainMedia().isAudio())) {
                imgUrl = post.getCoverImageCrop();
                // A value starting with "//" gets "http:" in front. This branch uses getMediaURL,
                // which prefers Stream, while the sub-post branch reads mediaUrl directly.
                postUrl = (post.getMainMedia().getMediaURL().startsWith("//") ? "http:" : "") + post.getMainMedia().getMediaURL();
                ytId = null;
            }
            youTubeItems.add(new YouTubeItem(post.PublicId, post.Title, imgUrl, ytId, playlistImage, postUrl, post.Tag, post.getDisplayDate(), post.Shortlink));
            // If has sub posts -> Related videos
            if (Utils.exists(post.SubPosts)) {
                for (Post subPost : post.SubPosts) {
                    // Reset for each sub-post so the previous entry's values do not carry over;
                    // ytId is reassigned by the lookup below.
                    imgUrl = "";
                    postUrl = null;
                    if (Utils.exists(ytId = MediaHelper.getChildYouTube(subPost))) {
                        imgUrl = MessageFormat.format(MyApp.getSharedContext().getString(R.string.youtube_thumbnail_format), ytId);
                    } else if (subPost.getMainMedia() != null && Utils.exists(subPost.getMainMedia().mediaUrl) &&

                            (subPost.getMainMedia().isVideo() || subPost.getMainMedia().isAudio())) {
                        imgUrl = post.getCoverImageCrop();
                        postUrl = (subPost.getMainMedia().mediaUrl.startsWith("//") ? "http:" : "") + subPost.getMainMedia().mediaUrl;
                        ytId = null;
                    }
                    // Sub-post entries use the parent's raw DisplayDate field, while the parent
                    // entry uses the computed getDisplayDate.
                    youTubeItems.add(new YouTubeItem(post.PublicId, post.Title, imgUrl, ytId, post.getCoverImageCrop(), postUrl, post.Tag, post.DisplayDate, post.Shortlink));
                }
            }
        }
        return youTubeItems;
    }
}
