package com.obvelin.tv.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MediaWebViewActivity;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.activities.PdfViewerActivity;
import com.obvelin.tv.activities.WebViewActivity;
import com.obvelin.tv.activities.YouTubeActivity;
import com.obvelin.tv.enums.MediaType;
import com.obvelin.tv.interfaces.APIRequestListener;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.ImageOverlayView;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens each kind of media on the screen the app has for it, from the current MyApp.ACTIVITY.
 */
public class MediaHelper {

    /**
     * Opens the main media of posts[position]: images in the viewer, YouTube in the YouTube
     * screen, streams, Octivid and files ExoPlayer plays in OctividPlayer, documents in the PDF
     * viewer and embedded players (SoundCloud, DailyMotion, web streams) in the media web view.
     */
    public static void startMedia(List<Post> posts, int position) {
        Post post = posts.get(position);
        Media media = post.getMainMedia();
        switch (media.getMediaType()) {
            case Image:
                startImageViewerGallery(post);
                break;
            case YouTube:
                startYouTube(YouTubeItem.generateYouTubeItems(Collections.singletonList(post)), 0, null, post.Title);
                break;
            case Octivid:
            case Stream:
            case mp4:
            case mp3:
                startStreamingPlayer(media);
                break;
            case external:
                start(new Intent(MyApp.ACTIVITY, PdfViewerActivity.class)
                        .putExtra(PdfViewerActivity.EXTRA_URL, media.mediaUrl)
                        .putExtra(PdfViewerActivity.EXTRA_TITLE, post.Title)
                        .putExtra(PdfViewerActivity.EXTRA_SHAREABLE_LINK, media.mediaUrl));
                break;
            default:
                start(new Intent(MyApp.ACTIVITY, MediaWebViewActivity.class)
                        .putExtra(MediaWebViewActivity.EXTRA_URL, media.getUrl())
                        .putExtra(MediaWebViewActivity.EXTRA_TITLE, post.Title)
                        .putExtra(MediaWebViewActivity.EXTRA_SHAREABLE_LINK, media.PostPublicURL));
                break;
        }
    }

    /**
     * Plays the posts as a playlist from position: in the YouTube screen when the chosen item is a
     * YouTube video, else in the playlist page (YouTubeFragment), which plays in CustomExoPlayer.
     * Each gets only the items it plays: the YouTube screen those with a YouTube id or a url, the
     * playlist page those with a url. moreLink loads the next items.
     */
    public static void startPlaylist(List<Post> posts, int position, String moreLink, String title) {
        ArrayList<YouTubeItem> items = YouTubeItem.generateYouTubeItems(posts);
        // Sub-posts become items too, so the index is counted over the items before the post.
        int index = YouTubeItem.generateYouTubeItems(posts.subList(0, position)).size();
        if (index >= items.size())
            return;
        boolean youTube = Utils.exists(items.get(index).youTubeId);
        for (int i = items.size() - 1; i >= 0; i--)
            if (!Utils.exists(items.get(i).url) && !(youTube && Utils.exists(items.get(i).youTubeId))) {
                items.remove(i);
                if (i < index)
                    index--;
            }
        if (index >= items.size())
            return;
        if (youTube)
            startYouTube(items, index, moreLink, title);
        else
            MyApp.loadPage(title, moreLink, "", "playlist", index, items);
    }

    /**
     * Plays a series: the posts below parentId (its down-relatives, from the API), preceded by the
     * parent itself when includeParent is set, starting at postId.
     */
    public static void startSeries(String parentId, String postId, boolean includeParent, String moreLink, String title) {
        if (includeParent) {
            ApiHelper.LoadPage(ApiHelper.getPostDetails(parentId), new APIRequestListener<Page>() {
                @Override
                public void onDataReady(Page page) {
                    loadSeries(parentId, postId, page != null ? page.getWidgetOfStyleDetails() : null, moreLink, title);
                }
            });
        } else {
            loadSeries(parentId, postId, null, moreLink, title);
        }
    }

    private static void loadSeries(String parentId, String postId, Post parent, String moreLink, String title) {
        ApiHelper.LoadPage(ApiHelper.getPostRelations(parentId), new APIRequestListener<Page>() {
            @Override
            public void onDataReady(Page page) {
                List<Post> posts = new ArrayList<>();
                if (parent != null)
                    posts.add(parent);
                if (page != null && Utils.exists(page.widgets))
                    for (Widget widget : page.widgets)
                        if (Utils.exists(widget.Posts))
                            posts.addAll(widget.Posts);
                int position = 0;
                for (int i = 0; i < posts.size(); i++)
                    if (postId != null && postId.equals(posts.get(i).PublicId))
                        position = i;
                if (Utils.exists(posts))
                    startPlaylist(posts, position, moreLink, title);
            }
        });
    }

    /**
     * Shows the post's gallery images, or its cover when it has no gallery, with the post's title
     * and link.
     */
    public static void startImageViewerGallery(Post post) {
        List<Media> images = post.getGallery();
        if (!Utils.exists(images) && post.getCoverImage() != null)
            images = Collections.singletonList(post.getCoverImage());
        showImages(images, 0, post.Title, post.getSharableLink());
    }

    public static void startImageViewerGallery(List<Media> images, int position) {
        showImages(images, position, null, null);
    }

    /**
     * A full-screen pager of the images; ImageOverlayView shows the caption and the share button
     * of the image in view.
     */
    private static void showImages(List<Media> images, int position, String title, String link) {
        if (!Utils.exists(images))
            return;
        Activity activity = MyApp.ACTIVITY;
        RecyclerView pager = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
                Media media = images.get(i);
                String url = media.isImage() && Utils.exists(media.mediaUrl) ? media.mediaUrl : Utils.exists(media.thumbnail) ? media.thumbnail : null;
                Picasso.get().load(url).placeholder(R.drawable.no_image).error(R.drawable.no_image).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        layoutManager.scrollToPosition(position);

        ImageOverlayView overlay = new ImageOverlayView(activity);
        showCaption(overlay, images.get(position), title, link);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int shown = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && shown >= 0)
                    showCaption(overlay, images.get(shown), title, link);
            }
        });

        FrameLayout root = new FrameLayout(activity);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.show();
    }

    private static void showCaption(ImageOverlayView overlay, Media media, String title, String link) {
        overlay.setDescription(Utils.exists(media.Caption) ? media.Caption : title);
        overlay.setShareText(Utils.exists(link) ? link : media.PostPublicURL);
    }

    /**
     * In the app's web view: PDFs in the PDF viewer, other pages in WebViewActivity (portrait or
     * a 16:9 landscape frame, with or without zoom). Without inApp the browser opens the url.
     */
    public static void startWebView(String url, String title, boolean isPortrait, boolean enableZoom, boolean inApp) {
        if (!inApp) {
            gotoURL(url);
        } else if (url.toLowerCase().split("\\?")[0].endsWith(".pdf")) {
            start(new Intent(MyApp.ACTIVITY, PdfViewerActivity.class)
                    .putExtra(PdfViewerActivity.EXTRA_URL, url)
                    .putExtra(PdfViewerActivity.EXTRA_TITLE, title)
                    .putExtra(PdfViewerActivity.EXTRA_SHAREABLE_LINK, url));
        } else {
            start(new Intent(MyApp.ACTIVITY, WebViewActivity.class)
                    .putExtra("url", url)
                    .putExtra("post_title", title)
                    .putExtra("isPortrait", isPortrait)
                    .putExtra("enableZoom", enableZoom));
        }
    }

    /**
     * Plays the media in OctividPlayer, with its extras from Media.toBundle, the address to play
     * and a VAST pre-roll tag.
     */
    public static void startStreamingPlayer(Media media) {
        Bundle extras = media.toBundle();
        extras.putString("url", OctividPlayer.getStreamUrl(media));
        extras.putString("vast_ad", media.getVastAd());
        start(new Intent(MyApp.ACTIVITY, OctividPlayer.class).putExtras(extras));
    }

    /**
     * Plays one YouTube video, given by its id or by a watch, short or embed URL.
     */
    public static void startYoutube(String idOrUrl) {
        Uri uri = Uri.parse(idOrUrl);
        String id = uri.isHierarchical() && Utils.exists(uri.getQueryParameter("v")) ? uri.getQueryParameter("v")
                : Utils.exists(uri.getLastPathSegment()) ? uri.getLastPathSegment() : idOrUrl;
        String thumbnail = MessageFormat.format(MyApp.getSharedContext().getString(R.string.youtube_thumbnail_format), id);
        ArrayList<YouTubeItem> items = new ArrayList<>();
        items.add(new YouTubeItem(null, "", thumbnail, id, thumbnail, null, null, "", "https://www.youtube.com/watch?v=" + id));
        startYouTube(items, 0, null, "");
    }

    private static void startYouTube(ArrayList<YouTubeItem> items, int index, String moreLink, String title) {
        start(YouTubeActivity.createVideosIntent(MyApp.ACTIVITY, items, index, moreLink != null ? moreLink : "", title));
    }

    public static void gotoURL(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Intent intent) {
        MyApp.ACTIVITY.startActivity(intent);
    }

    /**
     * The post's YouTube id, from its main media.
     */
    public static String getYouTube(Post post) {
        return youTubeId(post.getMainMedia());
    }

    /**
     * A sub-post's YouTube id, from the first of its media that is a YouTube video.
     */
    public static String getChildYouTube(Post post) {
        if (Utils.exists(post.Medias))
            for (Media media : post.Medias)
                if (Utils.exists(youTubeId(media)))
                    return youTubeId(media);
        return null;
    }

    private static String youTubeId(Media media) {
        return media != null && Utils.exists(media.type) && media.getMediaType() == MediaType.YouTube ? media.YoutubeId : null;
    }

    /**
     * The media whose placement the view options name as cover image, else the post's cover.
     */
    public static Media getCoverImage(Post post, ViewOptions viewOptions) {
        if (viewOptions != null && Utils.exists(viewOptions.coverimage) && Utils.exists(post.Medias))
            for (Media media : post.Medias)
                if (viewOptions.coverimage.equalsIgnoreCase(media.Placement))
                    return media;
        return post.getCoverImage();
    }

    public static String generateImageURL(Media media, int quality, int width) {
        return generateImageURL(media, quality, width, null);
    }

    /**
     * The media's thumbnail (an image's own URL when it has none) resized to width at the given quality, with the height of
     * the view options' image ratio when it has one: for example "a.jpg" at 90, 500 and ratio 0.6
     * gives "a.jpg?quality=90&width=500&height=300". Empty when the media has no image.
     */
    public static String generateImageURL(Media media, int quality, int width, ViewOptions viewOptions) {
        String image = Utils.exists(media.thumbnail) ? media.thumbnail : media.isImage() ? media.mediaUrl : null;
        if (!Utils.exists(image))
            return "";
        String url = image + (image.contains("?") ? "&" : "?") + "quality=" + quality + "&width=" + width;
        if (viewOptions != null && Utils.exists(viewOptions.imageratio)) {
            try {
                url += "&height=" + (int) (width * Double.parseDouble(viewOptions.imageratio));
            } catch (NumberFormatException ignored) {
            }
        }
        return url;
    }
}
