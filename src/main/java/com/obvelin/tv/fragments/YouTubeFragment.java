/*
 * Plays a playlist of video and audio items in a CustomExoPlayer, with the title, footer, share
 * button, artwork and a scrollable list of the items. The first items come from the fragment
 * arguments; further pages are fetched through ApiHelper with the stored loadMore link when the
 * list nears its end or starts empty, and urlSet keeps any media URL from being added twice. A
 * "com.obvelin.PLAY_ITEM" broadcast carrying an index switches the playing item through
 * playVideos. Orientation handling resizes the video container and, in landscape, hides everything
 * but the player.
 */
package com.obvelin.tv.fragments;

import static com.obvelin.tv.MyApp.ACTIVITY;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.YouTubePlaylistAdapter;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.FooterWidget;
import com.my.tv.exoplayermodule.ui.CustomExoPlayer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class YouTubeFragment extends Fragment
{
    private ConstraintLayout mainLayout;
    private ImageView artist;
    private TextView title;
    private RecyclerView recycler;
    /**
     * Position in videos of the item being shown; set from the arguments and from the play
     * broadcast.
     */
    private int index = 0;
    private String type, loadMore;
    private ArrayList<YouTubeItem> videos = new ArrayList<>();
    private YouTubePlaylistAdapter adapter;
    /**
     * Becomes landscape on builds where the isTV resource is true; this selects between resizing
     * the views in place and asking the activity to rotate.
     */
    private int defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
    private View videoContainer;
    private WebChromeClient webViewChromeClient;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;
    /**
     * Mirrors the progress visibility reported by the listener, so the scroll listener does not
     * start a second page request while one is running.
     */
    private boolean isLoading = false;
    private FooterWidget footerWidget;
    private AppCompatImageView share;
    private CustomExoPlayer exoPlayer;

    private static final String EVENT_VIDEO_PLAY = "ycs8y5";

    private RequestListener<Page> listener = new RequestListener<Page>()
    {
        @Override
        public void onDataReady(@NonNull List<Page> result, boolean fromCache)
        {
            // Only the first page of the result is read. Its first widget's LoadMoreLink replaces
            // loadMore, so the next request follows on from this page.
            Page page = result.get(0);
            List<Post> postList = new ArrayList<>();

            if (Utils.exists(page.widgets))
            {
                loadMore = page.widgets.get(0).LoadMoreLink;
                for (Widget widget : page.widgets)
                {
                    if (Utils.exists(widget.Posts))
                    {
                        for (Post post : widget.Posts)
                        {
                            // Top-level posts are kept only when their main media is video or
                            // audio and has a URL; sub posts are checked the same way on their
                            // own, so either can enter the playlist independently.
                            if (post.getMainMedia() != null && (post.getMainMedia().isVideo() || post.getMainMedia().isAudio()))
                            {
                                if (Utils.exists(post.getMainMedia().mediaUrl))
                                {
                                    // Protocol-relative URLs ("//host/x") are checked and kept
                                    // with an "http:" prefix, trimmed, as the items' urls are.
                                    String yTMediaURL = ((post.getMainMedia().mediaUrl.startsWith("//") ? "http:" : "") + post.getMainMedia().mediaUrl).trim();
                                    if (!urlSet.contains(yTMediaURL))
                                    {
                                        postList.add(post);
                                        urlSet.add(yTMediaURL);
                                    }
                                }
                            }

                            for (Post subPost : post.SubPosts)
                            {
                                if (Utils.exists(subPost.Medias))
                                {
                                    if (Utils.exists(subPost.getMainMedia().mediaUrl) && (subPost.getMainMedia().isVideo() || subPost.getMainMedia().isAudio()))
                                    {
                                        String yTMediaURL = ((subPost.getMainMedia().mediaUrl.startsWith("//") ? "http:" : "") + subPost.getMainMedia().mediaUrl).trim();
                                        if (!urlSet.contains(yTMediaURL))
                                        {
                                            postList.add(subPost);
                                            urlSet.add(yTMediaURL);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // New items are appended to the list the adapter already holds. Only the first
                // items start playback; later pages leave the playing item alone.
                if (Utils.exists(postList))
                {
                    boolean first = !Utils.exists(videos);
                    share.setVisibility(View.VISIBLE);
                    videos.addAll(YouTubeItem.generateYouTubeItems(postList));
                    adapter.updateData();
                    if (first)
                        playVideos();
                }
            }
        }

        @Override
        public void setProgressVisibility(int visibility)
        {
            // Any visibility other than VISIBLE counts as not loading, including INVISIBLE and
            // GONE.
            isLoading = (visibility == View.VISIBLE);
            if (progressBar != null)
                progressBar.setVisibility(visibility);
        }

        @Override
        public void onResultEmpty()
        {
            Toast.makeText(MyApp.ACTIVITY, "Result Empty", Toast.LENGTH_LONG).show();
        }

        @Override
        public void getData(String param)
        {
            // The parameter is ignored: the request always uses the loadMore field, and nothing is
            // fetched when that link is empty, which ends paging.
            if (Utils.exists(loadMore))
            {
                ApiHelper.LoadPage(ApiHelper.getAPIUrl(loadMore), this);
            }
        }

        @Override
        public void onNoNewData()
        {
            Toast.makeText(MyApp.ACTIVITY, "No New Data", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onDataReady(@NonNull Page result)
        {
        }
    };

    private BroadcastReceiver PlayItemReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra falls back to 0; an index outside the list is ignored by playVideos.
            index = intent.getIntExtra("index", 0);
            playVideos();
        }
    };

    public static Point getDisplaySize(Context context)
    {
        // Returns the default display's size in pixels as x = width, y = height.
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowmanager.getDefaultDisplay();
        int screenWidth = defaultDisplay.getWidth();
        int screenHeight = defaultDisplay.getHeight();
        return new Point(screenWidth, screenHeight);
    }

    public void goFullscreen(View view)
    {
        // On TV builds the views are resized in place: player chrome is hidden and the container
        // fills the display. Elsewhere only a landscape rotation is requested, and resizing is
        // left to handleScreenOrientation when the configuration changes.
        if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            togglePlayer(true);

            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.height = getDisplaySize(ACTIVITY).y;
            layoutParams.width = getDisplaySize(ACTIVITY).x;
            videoContainer.setLayoutParams(layoutParams);
        }
        else
        {
            ACTIVITY.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void exitFullScreen(View view)
    {
        // On TV builds the list, title and artwork come back, but the container keeps the full
        // display size set here.
        if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            togglePlayer(false);

            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.height = getDisplaySize(ACTIVITY).y;
            layoutParams.width = getDisplaySize(ACTIVITY).x;
            videoContainer.setLayoutParams(layoutParams);
        }
        else
        {
            ACTIVITY.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void playVideos()
    {
        // With nothing to play, the next page is requested instead. When it arrives, onDataReady
        // sees the list was empty and calls back here to start playback.
        if (!Utils.exists(videos))
        {
            listener.getData(loadMore);
            return;
        }

        if (index < 0 || index >= videos.size())
            return;

        Log.d("video_url1112222", String.valueOf(videos.get(index).url));
        // Playback, the event tracked with Adjust and the highlighted row in the adapter change
        // only when the item has a URL; the title, footer, share link and artwork below update
        // regardless.
        if (Utils.exists(videos.get(index).url))
        {
            artist.setOnLongClickListener(v -> false);

            Log.d("video_url111", String.valueOf(videos.get(index).url));

            exoPlayer.setSource(Uri.parse(videos.get(index).url), null, "");

            Adjust.trackEvent(new AdjustEvent(EVENT_VIDEO_PLAY));

            // The highlighted row is kept in a static field on the adapter, so
            // notifyDataSetChanged is needed to redraw the rows with the new selection.
            YouTubePlaylistAdapter.CURRENT_PLAYLIST_ITEM = index;
            adapter.notifyDataSetChanged();
        }

        title.setText(videos.get(index).title);
        if (footerWidget != null)
            footerWidget.setupFooter(videos.get(index).tag, videos.get(index).displayDate);

        String url;
        // Falls back to a post URL built from the website string: for postId 42 the link is the
        // website value followed by "/post/42".
        if (Utils.exists(videos.get(index).shortLink))
            url = videos.get(index).shortLink;
        else
            url = ACTIVITY.getString(R.string.website) + "/post/" + videos.get(index).postId;

        if (Utils.exists(url))
        {
            share.setVisibility(View.VISIBLE);
            String link = url;
            String text = videos.get(index).title;
            // The title and link are fixed now, for the item shown.
            share.setOnClickListener(v -> MyApp.shareContent(ACTIVITY, text, link));
        }
        else
        {
            share.setVisibility(View.GONE);
        }

        // Picasso shows the no_image drawable while loading and on failure, and it is set directly
        // when the item has no image URL.
        if (Utils.exists(videos.get(index).playlistImageUrl))
            Picasso.get().load(videos.get(index).playlistImageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(artist);
        else
            artist.setImageResource(R.drawable.no_image);
    }

    private void initializePlaylist()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            index = args.getInt("index", 0);
            type = args.getString("type");
            loadMore = args.getString("loadMore");
            // The media list is read only when it exists; otherwise an empty list is used, and the
            // first playVideos call then fetches a page through loadMore.
            videos = Utils.exists((ArrayList<YouTubeItem>) args.getSerializable("media")) ? (ArrayList<YouTubeItem>) args.getSerializable("media") : new ArrayList<>();

            if (Utils.exists(videos))
            {
                for (YouTubeItem item : videos)
                {
                    // Seeding urlSet with the initial items' trimmed URLs stops later pages from
                    // adding the same media again.
                    urlSet.add(item.url.trim());
                }
            }
        }
    }

    /**
     * Holds the normalised URL of every item added to videos; initializePlaylist and the page
     * listener both read and extend it.
     */
    private HashSet<String> urlSet = new HashSet<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Screen-on and fullscreen flags are set on the activity window, which outlives this
        // fragment, so onDestroy clears them again.
        ACTIVITY.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_youtube, container, false);
        fullScreen();

        recycler = mainLayout.findViewById(R.id.recycler);

        if (ACTIVITY.getResources().getBoolean(R.bool.isTV))
            defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next page once the last visible row is within two of the end: with 10
                // items and row 8 visible, 10 <= 8 + 2 holds and a request starts.
                // linearLayoutManager is assigned later in this method, before any scrolling can
                // happen.
                if (!isLoading && (linearLayoutManager.getItemCount() <= linearLayoutManager.findLastVisibleItemPosition() + 2))
                    listener.getData(loadMore);
            }
        });

        artist = mainLayout.findViewById(R.id.artist);
        progressBar = mainLayout.findViewById(R.id.progress_bar);
        exoPlayer = mainLayout.findViewById(R.id.exoPlayer);
        videoContainer = mainLayout.findViewById(R.id.video_container);
        title = mainLayout.findViewById(R.id.video_title);
        footerWidget = mainLayout.findViewById(R.id.footer_widget);
        share = mainLayout.findViewById(R.id.share);

        // Must run before the adapter is built, because it replaces the videos list the adapter
        // receives, and before handleScreenOrientation, whose isPodcast check reads type and
        // loadMore from the arguments.
        initializePlaylist();
        handleScreenOrientation();

        adapter = new YouTubePlaylistAdapter(videos, ACTIVITY);
        recycler.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(ACTIVITY, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);

        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The player is prepared before the first playVideos call, which hands it a source.
        exoPlayer.initializePlayer();
        playVideos();
    }

    private void fullScreen()
    {
        ACTIVITY.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ACTIVITY.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        handleScreenOrientation();
    }

    private void togglePlayer(boolean isLandscape)
    {
        // True hides the list, title and artwork so only the player area remains; false shows them
        // again.
        recycler.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        title.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        artist.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
    }

    private void handleScreenOrientation()
    {
        int orientation = ACTIVITY.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            togglePlayer(false);

            int width = getDisplaySize(ACTIVITY).x;
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            // Portrait height is a fraction of the display width using integer division: a
            // 1080-pixel width gives 1080 * 9 / 16 = 607 for video and 1080 * 3 / 16 = 202 for
            // podcasts.
            layoutParams.height = (width * (isPodcast() ? 3 : 9)) / 16;
            videoContainer.setLayoutParams(layoutParams);
        }
        else
        {
            togglePlayer(true);

            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            layoutParams.height = getDisplaySize(ACTIVITY).y;
            videoContainer.setLayoutParams(layoutParams);
        }
    }

    private boolean isPodcast()
    {
        // An item counts as a podcast when type is "audio" in any case, or when the loadMore link
        // contains "podcast" in any case.
        return "audio".equalsIgnoreCase(type) || (loadMore != null && loadMore.toLowerCase().contains("podcast".toLowerCase()));
    }

    public boolean onBackPressed()
    {
        // False tells the caller the press was not handled here; the list is hidden only in the
        // fullscreen-style layout, which is the case this method undoes.
        if (recycler.getVisibility() == View.VISIBLE)
            return false;

        if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // The list is hidden at this point, so this passes false and shows the list, title and
            // artwork again.
            togglePlayer(recycler.getVisibility() == View.VISIBLE);
        }
        else
        {
            ACTIVITY.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (webViewChromeClient != null)
            webViewChromeClient.onHideCustomView();
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered on resume and unregistered on pause, so play requests are handled only while
        // the fragment is in the foreground.
        ACTIVITY.registerReceiver(PlayItemReceiver, new IntentFilter("com.obvelin.PLAY_ITEM"));
    }

    @Override
    public void onPause()
    {
        super.onPause();

        ACTIVITY.unregisterReceiver(PlayItemReceiver);
        // Resetting the media on pause stops playback whenever the fragment leaves the foreground,
        // not only when it is destroyed.
        exoPlayer.resetMedia();
    }

    @Override
    public void onDestroy()
    {
        ACTIVITY.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        exoPlayer.resetMedia();
        super.onDestroy();
    }
}
