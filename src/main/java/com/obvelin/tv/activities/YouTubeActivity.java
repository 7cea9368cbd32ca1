/*
 * Plays a list of media items above a scrolling playlist. Items with a YouTube id go to the
 * YouTube player view, and other items load their url in a WebView. The launch intent supplies the
 * starting list, index, next-page link and toolbar title. Scrolling near the end of the list, or
 * playing with an empty list, fetches another page through the shared listener, which appends to
 * videos and may resume playback. playVideos is the central step: it runs after player
 * initialization, when a video ends, after a retried load and when a play-item broadcast arrives,
 * and it refreshes the title, footer, share button, artwork and list position for the current
 * index.
 */
package com.obvelin.tv.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.YouTubePlaylistAdapter;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.widgets.FooterWidget;
import com.obvelin.tv.widgets.TextViewWithFont;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import static com.obvelin.tv.models.post.YouTubeItem.generateYouTubeItems;
import static com.obvelin.tv.utils.Utils.exists;

public class YouTubeActivity extends YouTubeBaseActivity {
    private YouTubePlayerView youTubePlayerView;
    private View                       fullscreen;
    private WebChromeClient            webViewChromeClient;
    /**
     * Null until YouTube initialization succeeds; playVideos treats null as a reason to retry
     * initialization.
     */
    private YouTubePlayer              player;
    private WebView                    webView;
    /**
     * Landscape on TV builds (set in onCreate); in that mode full-screen hides views and resizes
     * the container instead of rotating the screen.
     */
    private int                        defaultOrientation;
    /**
     * Playlist being shown; onDataReady grows it in place and index points into it.
     */
    private ArrayList<YouTubeItem>     videos;
    private ProgressBar                progressBar;
    private RecyclerView               recycler;
    private FooterWidget               footerWidget;
    private AppCompatImageView 		   share;
    private TextView                   title;
    private ImageView                  artist;
    private YouTubePlaylistAdapter     adapter;
    private TextViewWithFont           toolbarTitle;
    private LinearLayoutManager        linearLayoutManager;
    /**
     * Next-page link, replaced by each loaded page's first widget; handleScreenOrientation also
     * checks it for podcast to size the portrait container.
     */
    private String                     loadMore;
    /**
     * Position of the current item in videos; set from the intent or a broadcast and advanced when
     * a video ends.
     */
    private int                        index;
    private boolean                    backDoubleClicked;
    private View                       videoContainer;
    /**
     * True while a page request shows its progress bar; stops the scroll listener from starting
     * duplicate loads.
     */
    private boolean                    isLoading;
    /**
     * Counts failed attempts, shared by empty-list loads and player initialization; onDataReady
     * resets it once media arrives.
     */
    private int                        retries;

    /**
     * Defaults hold until onCreate runs: portrait orientation, an empty list and position 0.
     */
    public YouTubeActivity() {
    	this.retries = 0;
        this.index =0;
        this.videos = new ArrayList<>();
        this.backDoubleClicked = false;
        this.defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
        this.isLoading = false;
    }

    /**
     * Single page listener used by both the scroll listener and playVideos; each request passes
     * this same object, so results always land here.
     */
    private RequestListener<Page> listener = new RequestListener<Page>() {
        @Override
        public void onNoNewData() {
            Toast.makeText(YouTubeActivity.this, "No New Data", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResultEmpty() {
            Toast.makeText(YouTubeActivity.this, "Result Empty", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onDataReady(Page response) {
            List<Post> mediaItemList = new ArrayList<>();
            // Only the first widget's link is kept as the next page, even when the page has
            // several widgets.
            if (exists(response.widgets)) {
                loadMore = response.widgets.get(0).LoadMoreLink;
                for (Widget widget : response.widgets)
                    if (exists(widget.Posts) ) {
                        for (Post item : widget.Posts) {
                        	// A post counts when its main media is video or audio; its sub-posts
                        	// are checked the same way, but only if they carry media.
                        	if (item.getMainMedia() != null && (item.getMainMedia().isVideo() || item.getMainMedia().isAudio()))
                        		mediaItemList.add(item);
                            for (Post subItem : item.SubPosts)
                                if (exists(subItem.Medias) && (subItem.getMainMedia().isVideo() || subItem.getMainMedia().isAudio()))
                                    mediaItemList.add(subItem);
                        }
                    }
                if (exists(mediaItemList)) {
                    // Appends rather than replaces, so positions already shown in the list stay
                    // valid.
                    videos.addAll(generateYouTubeItems(mediaItemList));
                    adapter.updateData();
                    // Moves the list two rows past the first visible row to reveal the new items;
                    // e.g. first visible 5 scrolls to 7 if there are more than 7 videos.
                    int nextItem = linearLayoutManager.findFirstVisibleItemPosition()+2;
                    if(nextItem < videos.size()) // scroll to next item
                        recycler.smoothScrollToPosition(nextItem);
                    // Player calls can throw IllegalStateException, which is swallowed here so a
                    // failed resume does not stop the retry counter reset.
                    try {
                        if (retries > 0 && (player == null || !player.isPlaying())) // resume playback after a retried load
                            playVideos();
                    }catch (IllegalStateException ise){}

                    retries = 0; // reset retry counter
                }
            }
        }

        @Override
        public void onDataReady(List<Page> response, boolean hasOldData) {
        }

        @Override
        public void getData(String link) {
            if (exists(loadMore))
                ApiHelper.LoadPage(ApiHelper.getAPIUrl(loadMore), listener);
        }

        @Override
        public void setProgressVisibility(int visibility) {
            // isLoading mirrors the progress bar, so the scroll listener waits until the current
            // request finishes.
            isLoading = visibility==View.VISIBLE;
            if (progressBar != null)
                progressBar.setVisibility(visibility);
        }
    };
    /**
     * Builds the launch intent; these keys must match those read by initializePlaylist and
     * onCreate. Returns null when no activity is given.
     */
    public static Intent createVideosIntent(Activity activity, ArrayList<YouTubeItem> mediaItemList, int selectedIndex, String loadMoreLink, String videoTitle) {
        if (activity == null)
            return null;
        Intent intent = new Intent(activity, YouTubeActivity.class);
        intent.putExtra("index", selectedIndex);
        intent.putExtra("loadMore", loadMoreLink);
        intent.putExtra("title", videoTitle);
        Bundle bundle = new Bundle();
        bundle.putSerializable("media", mediaItemList);
        intent.putExtras(bundle);
        return intent;
    }
	/**
	 * Returns the default display's width and height in pixels as x and y.
	 */
	public static Point getDisplaySize(@NonNull Context c) {
		Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		return new Point(width, height);
	}
    @SuppressLint("SourceLockedOrientationActivity")
	public void goFullscreen(View view) {
		if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			togglePlayer(true);
			ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
			params.height = getDisplaySize(YouTubeActivity.this).y;
			params.width = getDisplaySize(YouTubeActivity.this).x;
			videoContainer.setLayoutParams(params);
		}else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    @SuppressLint("SourceLockedOrientationActivity")
    public void exitFullScreen(View view) {
        if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			togglePlayer(false);
			ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
			params.height = getDisplaySize(YouTubeActivity.this).y;
			params.width = getDisplaySize(YouTubeActivity.this).x;
			videoContainer.setLayoutParams(params);
		}else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Plays videos.get(index) and refreshes every view tied to the current item; callers set index
     * first.
     */
    private void playVideos() {
        // With an empty list, up to four attempts fetch a page instead. Because of the
        // short-circuit, retries only grows while the list is empty. onDataReady calls back here
        // once items arrive.
        if (!exists(videos) && retries++ < 4) {
            listener.getData(loadMore);
            return;
        }
        // An out-of-range index, for example after the last video ends, leaves everything as it
        // is.
        if (index < 0 || index >= videos.size())
            return;
        if (exists(videos.get(index).youTubeId)){            //play on youtube player
            // With no player yet, initialization is retried while retries is 0 to 3; the fifth
            // attempt shows a toast and closes. Initialization calls back into this method either
            // way.
            if(player == null){
                if(retries++ < 4 )
                    initializeYouTubePlayer();
                else{
                    Toast.makeText(this, "حصل خطأ.. نرجو المحاولة لاحقا", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
            // Blanking the WebView stops any web content still playing from the previous item.
            webView.loadUrl("about:blank");
            youTubePlayerView.setVisibility(View.VISIBLE);
            try {player.loadVideo(videos.get(index).youTubeId, 0);}catch (IllegalStateException ise){}
        }else if (exists(videos.get(index).url)) {             //not embedded-youtube content, load in web view player
            // Pausing before hiding keeps YouTube audio from continuing behind the web content.
            if (player != null ) {
                try {player.pause();} catch (IllegalStateException ise) {}
                youTubePlayerView.setVisibility(View.GONE);
            }
            // Long-pressing the artwork copies the WebView's original URL; returning false leaves
            // the long click unconsumed.
            artist.setOnLongClickListener((view) -> {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("url", webView.getOriginalUrl()));
                return false;
            });
            webView.getSettings().setJavaScriptEnabled(true);
            // Keeps every navigation inside this WebView instead of handing it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    webView.loadUrl(url);
                    return true;
                }
            });
            // Handles HTML5 full-screen video by laying the page's custom view over the whole
            // window and switching this activity to its full-screen layout.
            webViewChromeClient = new WebChromeClient() {
                private View mCustomView;
                private WebChromeClient.CustomViewCallback mCustomViewCallback;
                protected FrameLayout mFullscreenContainer;
                private int mOriginalOrientation;
                private int mOriginalSystemUiVisibility;

                @Override
				public Bitmap getDefaultVideoPoster() {
					if (mCustomView == null)
					        return null;

					return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.no_image);
				}

                // Reverses onShowCustomView: removes the view, restores the saved UI flags and
                // orientation, tells WebView the view is hidden, then leaves the full-screen
                // layout.
                @Override
                public void onHideCustomView() {
                    ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
                    this.mCustomView = null;
                    getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                    setRequestedOrientation(this.mOriginalOrientation);
                    this.mCustomViewCallback.onCustomViewHidden();
                    this.mCustomViewCallback = null;
                    exitFullScreen(null);
                }

                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                    // A second show request while one is already showing is treated as a hide.
                    if (this.mCustomView != null) {
                        onHideCustomView();
                        return;
                    }
                    this.mCustomView = view;
                    // Saves the UI flags and requested orientation so that onHideCustomView can
                    // restore them.
                    this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                    this.mOriginalOrientation = getRequestedOrientation();
                    this.mCustomViewCallback = callback;

                    ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    getWindow().getDecorView().setSystemUiVisibility(3846);
                    goFullscreen(null);
                }
            };
            webView.setWebChromeClient(webViewChromeClient);
            webView.loadUrl(videos.get(index).url);
        }
        title.setText(videos.get(index).title); // update video title
        if (footerWidget != null)
            footerWidget.setupFooter(videos.get(index).tag, videos.get(index).displayDate); // update tag name
        // Prefers the item's short link; otherwise builds a post URL from the website string
        // resource and postId.
        String link;
        if(exists(videos.get(index).shortLink))
            link = videos.get(index).shortLink;
        else
            link = getString(R.string.website)+"/post/"+videos.get(index).postId;
        if (exists(link)){  // prepare share button
            share.setVisibility(View.VISIBLE);
            // link is fixed now, but the title is read from videos.get(index) at tap time, so it
            // follows whatever index is current then.
            share.setOnClickListener((view) -> MyApp.shareContent(YouTubeActivity.this, videos.get(index).title, link));
        }else
            share.setVisibility(View.GONE);
        recycler.smoothScrollToPosition(index); // update selected video
        if (exists(videos.get(index).playlistImageUrl))
            Picasso.get().load(videos.get(index).playlistImageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(artist);
        else {
            // Cancels any pending load for the previous item so it cannot replace the placeholder
            // later.
            Picasso.get().cancelRequest(artist);
            artist.setImageResource(R.drawable.no_image);
        }
    }
    /**
     * Reads the extras written by createVideosIntent. A missing or empty media list becomes a new
     * empty list, which makes playVideos fetch loadMore. With no extras at all, the activity
     * finishes.
     */
    private void initializePlaylist() {
        index = getIntent().getIntExtra("index", 0);
        loadMore = getIntent().getStringExtra("loadMore");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            videos = exists((ArrayList<YouTubeItem>) bundle.getSerializable("media")) ?
                    (ArrayList<YouTubeItem>) bundle.getSerializable("media") :
                    new ArrayList<>();
        else
            finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_youtube);
        fullScreen();
        recycler = findViewById(R.id.recycler);
        // TV resources switch full-screen handling to the hide-and-resize mode.
        if (getResources().getBoolean(R.bool.isTV))
            defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Requests the next page when the last visible row is within two of the end; e.g.
				// 10 items with last visible position 8 gives 10 <= 10, so it loads.
				if(!isLoading && linearLayoutManager.getItemCount() <= linearLayoutManager.findLastVisibleItemPosition()+2 )
					listener.getData(loadMore);
			}
		});
        artist = findViewById(R.id.artist);
        fullscreen = findViewById(R.id.fullscreen);
        progressBar = findViewById(R.id.progress_bar);
        youTubePlayerView = findViewById(R.id.youTubePlayerView);
        webView = findViewById(R.id.web_view);
        videoContainer = findViewById(R.id.video_container);
        title = findViewById(R.id.video_title);
        footerWidget = findViewById(R.id.footer_widget);
        share = findViewById(R.id.share);
        toolbarTitle = findViewById(R.id.toolbar_title);

        initializePlaylist();

        handleScreenOrientation();

        // A single-item playlist opens straight into full-screen.
        if (exists(videos) && videos.size() == 1) goFullscreen(null);

        initializeYouTubePlayer();
        adapter = new YouTubePlaylistAdapter(videos, this);
        recycler.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        toolbarTitle.setOnClickListener((view) -> onBackPressed());
        toolbarTitle.setText(getIntent().getStringExtra("title"));
    }
    private void initializeYouTubePlayer() {
        // Initialization reports through one of these two callbacks, and both end in playVideos.
        youTubePlayerView.initialize("ENTER_YOUR_YOUTUBE_API_KEY_HERE", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                playVideos(); // web items play; YouTube ones retry the player, then tell the user and close
            }
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                try {
                    player.setShowFullscreenButton(false);
                    YouTubeActivity.this.player = player;
                    player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onAdStarted() {
                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason reason) {
                        }

                        @Override
                        public void onLoaded(String videoId) {
                        }

                        @Override
                        public void onLoading() {
                        }

                        @Override
                        public void onVideoEnded() {
                            // When the last video ends, index becomes videos.size(), and
                            // playVideos then stops at its range check.
                            if(index <= videos.size()-1){
                                // Publishes the new index through the adapter's static field
                                // before refreshing the list.
                                YouTubePlaylistAdapter.CURRENT_PLAYLIST_ITEM = ++index;
                                adapter.notifyDataSetChanged();
                                playVideos();
                            }
                        }

                        @Override
                        public void onVideoStarted() {
                        }
                    });
                    // Plays the current item now that player is set.
                    playVideos();
                }catch (IllegalStateException ise)
                {
                    // player is no longer usable; ignore
                }
            }
        });
		// Shares the starting index with the adapter through its static field.
		YouTubePlaylistAdapter.CURRENT_PLAYLIST_ITEM = index;
    }
    private void fullScreen() {
        // Hides the status bar; the layout-stable flag keeps content from resizing when the system
        // bars change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotations are re-laid out here, which goFullscreen and exitFullScreen rely on for non-TV
        // devices.
        handleScreenOrientation();
    }

    private void togglePlayer(boolean fullScreen){
        // Passing true hides the list, title and artwork, so only the video area remains.
        recycler.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        title.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        artist.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }
    private void handleScreenOrientation() {
        // Portrait sizes the container from the display width at 16:9, or 16:3 for podcast links;
        // e.g. width 1080 gives 1080*9/16 = 607 with integer division, or 202 for podcasts. Relies
        // on loadMore being non-null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            togglePlayer(false);
            int width = getDisplaySize(YouTubeActivity.this).x;
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            int num = loadMore.toLowerCase().contains("podcast".toLowerCase()) ? 3 : 9; // shorter container for podcasts
            params.height = (width * num / 16);
            videoContainer.setLayoutParams(params);
        } else {
            // Landscape hides the list and gives the container the full display height.
            togglePlayer(true);
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.height = getDisplaySize(YouTubeActivity.this).y;
            videoContainer.setLayoutParams(params);
        }
    }
    @Override
    public void onBackPressed() {
		// While in full-screen, back leaves full-screen instead of closing: on TV the views are
		// shown again, and elsewhere portrait is requested.
		if(recycler.getVisibility() != View.VISIBLE) {
			if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
				togglePlayer(recycler.getVisibility() == View.VISIBLE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		}
        // Outside full-screen, when this activity is the task root, back opens MainActivity and
        // clears this task's activities; otherwise normal back navigation applies.
        ActivityManager manager = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
        if(manager!=null) {
            manager.getRunningTasks(10);
            if (isTaskRoot()) { // base case send user to MainActivity and clear everything
                startActivity(new Intent(this, MainActivity.class));
                finishAffinity();
            }else
                super.onBackPressed(); // let go
        }else
            super.onBackPressed(); // let go
    }
	@Override
	public void onResume() {
		super.onResume();
		// Listens for play-item broadcasts only while resumed; onPause unregisters the receiver,
		// so the two calls must stay paired.
		MyApp.ACTIVITY = this;
		registerReceiver(PlayItemReceiver, new IntentFilter("com.obvelin.PLAY_ITEM"));
	}
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(PlayItemReceiver);
    }
    @Override
    protected void onDestroy() {
		// Releases the YouTube player before the base activity tears down.
		if (player !=null)
			player.release();
		super.onDestroy();
    }
    private BroadcastReceiver PlayItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra plays item 0; playVideos ignores out-of-range values.
            index = intent.getIntExtra("index",0);
            playVideos();
        }
    };
}
