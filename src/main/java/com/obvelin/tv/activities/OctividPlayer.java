/*
 * Stream player screen set up in onCreate. It initialises the custom player, wires completion to
 * advance the playlist, and then picks a source: the "url" extra first, then the playlist item at
 * "index", then a page loaded from "loadMore". The static PlaylistAdapter.CURRENT_PLAYLIST_ITEM is
 * the shared playlist position, and it indexes the adapter's DATASET. setPlaylist replaces the
 * adapter each time it runs. The play-item receiver is registered in onResume and unregistered in
 * onPause, so broadcasts play only while the screen is in front. onDestroy releases the player.
 */
package com.obvelin.tv.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.my.tv.exoplayermodule.ui.CustomExoPlayer;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.PlaylistAdapter;
import com.obvelin.tv.enums.MediaType;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.interfaces.APIRequestListener;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.TrackSelectionHelper;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stream player screen. It plays either the single media given by the extras of Media.toBundle
 * ("url" being the address to play, "vast_ad" its pre-roll tag), or a playlist of posts ("posts",
 * or the page at "loadMore") from "index". Tapping a playlist item broadcasts com.obvelin.PLAY_ITEM
 * with its media, which plays here; the end of an item plays the next one.
 */
public class OctividPlayer extends CustomBaseActivity {
    private CustomExoPlayer exoPlayer;
    private TextView title;
    private RecyclerView recycler;
    private PlaylistAdapter adapter;
    private View details;
    /**
     * The player's layout height from the XML, kept so portrait can restore it after landscape set
     * MATCH_PARENT.
     */
    private int playerHeight;

    public static Intent createPlaylistIntent(Activity activity, ArrayList<Post> posts, int index, String url) {
        return new Intent(activity, OctividPlayer.class)
                .putExtra("posts", posts)
                .putExtra("index", index)
                .putExtra("loadMore", url);
    }

    /**
     * The address ExoPlayer plays for a media: its stream or media URL, else its Octivid URL.
     */
    public static String getStreamUrl(Media media) {
        return Utils.exists(media.getMediaURL()) ? media.getMediaURL() : media.Octivid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octivid_player);
        exoPlayer = findViewById(R.id.exoPlayer);
        title = findViewById(R.id.video_title);
        recycler = findViewById(R.id.recycler);
        details = findViewById(R.id.video_info);
        // Read before any configuration change has altered the layout params.
        playerHeight = exoPlayer.getLayoutParams().height;
        recycler.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_quality).setOnClickListener(v -> showQualityDialog());

        // Set up before any setSource call below.
        exoPlayer.initializePlayer();
        exoPlayer.setOnBackListener(this::finish);
        // Completion asks the adapter to play the next position: after index 2, it plays index 3.
        exoPlayer.setonCompleteListener(() -> adapter.playItem(PlaylistAdapter.CURRENT_PLAYLIST_ITEM + 1, this));

        // Set before any playMedia call, because playMedia scrolls to this position and the
        // playlist branch reads it.
        PlaylistAdapter.CURRENT_PLAYLIST_ITEM = getIntent().getIntExtra("index", 0);
        String url = getIntent().getStringExtra("url");
        String loadMore = getIntent().getStringExtra("loadMore");
        // Runs on every path, including the single-URL one, so adapter is set before the branches
        // and listeners below use it.
        setPlaylist((List<Post>) getIntent().getSerializableExtra("posts"));
        if (Utils.exists(url)) {
            title.setText(getIntent().getStringExtra("post_title"));
            // A direct URL plays with the "vast_ad" extra as its pre-roll tag; the second argument
            // is passed as null.
            exoPlayer.setSource(Uri.parse(url), null, getIntent().getStringExtra("vast_ad"));
        } else if (adapter.getItemCount() > 0) {
            playMedia(adapter.DATASET.get(PlaylistAdapter.CURRENT_PLAYLIST_ITEM));
        } else if (Utils.exists(loadMore)) {
            ApiHelper.LoadPage(ApiHelper.getAPIUrl(loadMore), new APIRequestListener<Page>() {
                @Override
                public void onDataReady(List<Page> pages, boolean isCache) {
                    // A fresh page after the cached one keeps the playlist that is already playing.
                    if (adapter.getItemCount() > 0 || !Utils.exists(pages) || pages.get(0).widgets == null)
                        return;
                    List<Post> posts = new ArrayList<>();
                    // Only posts with main media join the playlist: widgets holding five posts,
                    // three of them with media, give three items.
                    for (Widget widget : pages.get(0).widgets)
                        if (Utils.exists(widget.Posts))
                            for (Post post : widget.Posts)
                                if (post.getMainMedia() != null)
                                    posts.add(post);
                    // The loaded playlist starts at the position taken from "index".
                    setPlaylist(posts);
                    if (adapter.getItemCount() > 0)
                        playMedia(adapter.DATASET.get(PlaylistAdapter.CURRENT_PLAYLIST_ITEM));
                }
            });
        }
    }

    private void setPlaylist(List<Post> posts) {
        // A new adapter replaces the previous one in the recycler each time.
        adapter = new PlaylistAdapter(posts, this);
        recycler.setAdapter(adapter);
    }

    /**
     * YouTube media go to the YouTube screen; the others play here with their VAST pre-roll.
     */
    private void playMedia(Media media) {
        String url = getStreamUrl(media);
        // A YouTube media leaves this player's current source untouched. A media with no stream
        // address does nothing to the player. Both cases still refresh the list and scroll.
        if (media.getMediaType() == MediaType.YouTube) {
            MediaHelper.startYoutube(media.YoutubeId);
        } else if (Utils.exists(url)) {
            title.setText(media.Title);
            exoPlayer.setSource(Uri.parse(url), null, media.getVastAd());
        }
        // Redraws every row so the playing row's layout follows CURRENT_PLAYLIST_ITEM.
        adapter.notifyDataSetChanged();
        recycler.scrollToPosition(PlaylistAdapter.CURRENT_PLAYLIST_ITEM);
    }

    /**
     * The video renderer's tracks, for the viewer to pick a quality or leave it automatic.
     */
    private void showQualityDialog() {
        PlayerView playerView = exoPlayer.findViewById(R.id.player_surface);
        // The casts expect the surface's player to be an ExoPlayer with a DefaultTrackSelector.
        DefaultTrackSelector selector = (DefaultTrackSelector) ((ExoPlayer) playerView.getPlayer()).getTrackSelector();
        MappingTrackSelector.MappedTrackInfo trackInfo = selector.getCurrentMappedTrackInfo();
        // Before tracks are known there is no mapped info, and no dialog opens.
        if (trackInfo == null)
            return;
        // Only the first video renderer is offered.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                new TrackSelectionHelper(selector, new AdaptiveTrackSelection.Factory())
                        .showSelectionDialog(this, getString(R.string.quality), trackInfo, i);
                return;
            }
        }
    }

    private final BroadcastReceiver playItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Media media = (Media) intent.getSerializableExtra("media");
            // A broadcast without a "media" extra is ignored.
            if (media != null)
                playMedia(media);
        }
    };

    /**
     * Landscape gives the whole screen to the player; portrait shows the title and the playlist.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        details.setVisibility(landscape ? View.GONE : View.VISIBLE);
        recycler.setVisibility(landscape ? View.GONE : View.VISIBLE);
        // Landscape fills the screen; portrait goes back to the height saved in onCreate.
        exoPlayer.getLayoutParams().height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : playerHeight;
        exoPlayer.requestLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so registration happens once per visible period.
        registerReceiver(playItemReceiver, new IntentFilter("com.obvelin.PLAY_ITEM"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(playItemReceiver);
        // Playback pauses whenever the screen leaves the front.
        exoPlayer.pauseMedia();
    }

    @Override
    protected void onDestroy() {
        PlayerView playerView = exoPlayer.findViewById(R.id.player_surface);
        // The player is released only if one is attached, before the activity itself is torn down.
        if (playerView.getPlayer() != null)
            playerView.getPlayer().release();
        super.onDestroy();
    }
}
