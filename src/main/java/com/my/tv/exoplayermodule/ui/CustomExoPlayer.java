/*
 * Wraps an ExoPlayer in a full-screen view with its own controls, a watermark and an overlay for
 * mid-roll ads, and sends playback to a cast device when one is connected. The layouts are built
 * when inflation finishes, initializePlayer then creates the player and the cast hooks, and
 * setSource prepares a stream, wrapped with an IMA ad tag when one is given. The first READY state
 * after each setSource marks the source prepared, notifies the host and starts a poll that runs
 * about once a second. The poll refreshes the seekbar and time labels and may start a mid-roll ad.
 * Buttons, seekbar drags and the cast callbacks share the position and duration the poll caches,
 * so fast forward and rewind step from the last polled or cast-reported position.
 */
package com.my.tv.exoplayermodule.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.my.tv.exoplayermodule.R;
import com.my.tv.exoplayermodule.ima.ImaAdsLoader;
import com.my.tv.exoplayermodule.utils.UtilMethods;

import es.munix.multidisplaycast.CastManager;
import es.munix.multidisplaycast.interfaces.CastListener;
import es.munix.multidisplaycast.interfaces.PlayStatusListener;

import java.util.Map;

/**
 * Serves as the click listener for the back, play/pause, fast-forward, rewind and orientation
 * buttons and as the seekbar's listener, so all control input arrives in onClick and
 * onProgressChanged below.
 */
public class CustomExoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = "VLCPlayer_";
    /**
     * Step in milliseconds used by fastForward and rewind.
     */
    private final int FORWARD_REWIND_DURATION = 10000;
    private final Context mContext;
    public ImageView mOrientationChange, mBtnBack, mBtnPlayPause, mBtnFastForward, mBtnRewind, mBtnCast, watermark_image;
    public FrameLayout fl_watermark;
    public LinearLayout linear_seekbar;
    /**
     * Last known length and position in milliseconds, written by the poll and, while casting, by
     * the cast position callback; fastForward, rewind and the mid-roll resume read these instead
     * of asking the player.
     */
    public long duration, current_position;
    private View mControlsFrame, mCustomAdsLayout;
    private ProgressBar progressBar;
    private PlayerView mPlayerView;
    private SimpleExoPlayer player;
    private onOrientationListener orientationInterface;
    private TextView text_error, seek_position, seek_duration;
    /**
     * Kept so that a cast device connecting later can be handed the same URI.
     */
    private Uri mSource;
    private Map<String, String> mHeaders;
    private onCompletionInterface completionInterface;
    private onBackPressListener onBackPressInterface;
    private playerGestureListener playerGestureInterface;//for swipe gesture
    private onPreparedInterface onPreparedInterface;
    private boolean mIsPrepared = false;//check if player is prepared or not..
    private DefaultDataSourceFactory mediaDataSourceFactory;
    private DefaultBandwidthMeter bandwidthMeter;
    private DefaultTrackSelector trackSelector;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view; the poll and every restart of it go through this handler.
     */
    private Handler seekHandler = new Handler();
    private ImaAdsLoader adsLoader;
    private CustomAdsClass mLocalAdsView;
    private GoogleAdsClass mGoogleAdsView;
    /**
     * Interval in seconds of playback between mid-roll ads; the poll tests it only once midRollUrl
     * is set, and a value of zero turns the check off.
     */
    private int midRollInterval = -1, midRollSkipTime;
    private String midRollUrl, click_url;
    private boolean isAdShowing = false; //check if ad is playing or not
    private SeekBar seekbar;
    /**
     * Raised by setSource and cleared by the first STATE_READY that follows, so only that READY
     * marks the source prepared and starts the poll.
     */
    private boolean first_time_play = false;
    private boolean isCastDeviceConnected;

    public CustomExoPlayer(Context context) {
        super(context);
        mContext = context;
    }

    public CustomExoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomExoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        UtilMethods.LogMethod(TAG + "surface123_", "onFinishInflate");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.player_surface, this, false);
        mPlayerView = view.findViewById(R.id.player_surface);
        progressBar = view.findViewById(R.id.progressBar123);
        text_error = view.findViewById(R.id.text_error);
        fl_watermark = view.findViewById(R.id.fl_watermark);
        watermark_image = view.findViewById(R.id.watermark_image);
        // A FrameLayout draws later children on top, so adding the surface, then the controls,
        // then the ad layer puts the ad layer over the controls and the controls over the video.
        addView(view);


        mControlsFrame = inflater.inflate(R.layout.controller, this, false);
        addView(mControlsFrame);

        mBtnBack = mControlsFrame.findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        // The cast button gets no click listener here; initializePlayer hands it to
        // CastManager.registerForActivity.
        mBtnCast = mControlsFrame.findViewById(R.id.btn_cast);

        mBtnPlayPause = mControlsFrame.findViewById(R.id.btn_playPause);
        mBtnPlayPause.setOnClickListener(this);
        mBtnFastForward = mControlsFrame.findViewById(R.id.btn_fastForward);
        mBtnFastForward.setOnClickListener(this);
        mBtnRewind = mControlsFrame.findViewById(R.id.btn_rewind);
        mBtnRewind.setOnClickListener(this);
        mOrientationChange = mControlsFrame.findViewById(R.id.btn_compress_expand);
        mOrientationChange.setOnClickListener(this);

        linear_seekbar = mControlsFrame.findViewById(R.id.linear_seekbar);

        seekbar = mControlsFrame.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(this);
        seek_position = mControlsFrame.findViewById(R.id.seek_position);
        seek_duration = mControlsFrame.findViewById(R.id.seek_duration);

        // The ad layer starts hidden and is shown only while a mid-roll ad runs; the controls also
        // start hidden until a tap or a pause shows them.
        mCustomAdsLayout = inflater.inflate(R.layout.local_ads_view, this, false);
        mLocalAdsView = mCustomAdsLayout.findViewById(R.id.localAdsView);
        mGoogleAdsView = mCustomAdsLayout.findViewById(R.id.googleAdsView);
        addView(mCustomAdsLayout);
        mCustomAdsLayout.setVisibility(View.GONE);

        mGoogleAdsView.setVisibility(View.GONE);
        mControlsFrame.setVisibility(View.GONE);

        //initialize swipe gesture listener
        this.setOnTouchListener(mTouchListener);
        // Keeps the display from sleeping while this view is shown.
        this.setKeepScreenOn(true);


    }

    public void setSource(Uri src, Map<String, String> headers, String adTagUrl) {
        // initializePlayer must have run first, as player is used below without a null check.
        // Clearing mIsPrepared makes playMedia ignore calls until the new source first reaches
        // READY.
        mIsPrepared = false;
        first_time_play = true;
        fl_watermark.setVisibility(View.GONE);
        mSource = src;
        UtilMethods.LogMethod("media12333_qqqqqq", String.valueOf(src));
        mHeaders = headers;
        text_error.setVisibility(GONE);
        // getMediaSource also replaces mediaDataSourceFactory, which the AdsMediaSource below
        // reuses to load ad media, so this call has to come before that wrapper is built.
        MediaSource mediaSource = getMediaSource(src, null);
        if (adsLoader != null) {
            // The ads of the previous source end with it.
            adsLoader.release();
            adsLoader = null;
        }
        // A null or empty tag leaves adsLoader null, and the plain source is prepared.
        if (!TextUtils.isEmpty(adTagUrl)) {
            //GOOGLE ADS
            adsLoader = new ImaAdsLoader(mContext, Uri.parse(adTagUrl));
            // The loader is bound to the same player that will play the wrapped source.
            adsLoader.setPlayer(player);
            // The watermark is hidden on ad play, pause, load and resume and shown again on
            // onEnded; volume changes and ad errors leave it as it is.
            adsLoader.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
                @Override
                public void onPlay() {
                    UtilMethods.LogMethod("onAdPlay123_", "onPlay");
                    fl_watermark.setVisibility(GONE);
                }

                @Override
                public void onVolumeChanged(int i) {
                    UtilMethods.LogMethod("onAdPlay123_", "onVolumeChanged");
                }

                @Override
                public void onPause() {
                    fl_watermark.setVisibility(GONE);
                    UtilMethods.LogMethod("onAdPlay123_", "onPause");
                }

                @Override
                public void onLoaded() {
                    UtilMethods.LogMethod("onAdPlay123_", "onLoaded");
                    fl_watermark.setVisibility(GONE);
                }

                @Override
                public void onResume() {
                    fl_watermark.setVisibility(GONE);
                    UtilMethods.LogMethod("onAdPlay123_", "onResume");
                }

                @Override
                public void onEnded() {
                    UtilMethods.LogMethod("onAdPlay123_", "onEnded");
                    fl_watermark.setVisibility(VISIBLE);
                }

                @Override
                public void onError() {
                    UtilMethods.LogMethod("onAdPlay123_", "onError");
                }
            });
        }

        if (adsLoader != null) {
            // The wrapper receives the ad tag both as a DataSpec and as the ads id, and
            // mPlayerView as the view where the ad UI is drawn.
            AdsMediaSource adsMediaSource = new AdsMediaSource(mediaSource, new DataSpec(Uri.parse(adTagUrl)), adTagUrl, new DefaultMediaSourceFactory(mediaDataSourceFactory), adsLoader, mPlayerView);
            player.prepare(adsMediaSource);
        } else {
            player.prepare(mediaSource);
        }
        // Playback is requested at once; the first READY then raises onPrepared and starts the
        // poll.
        player.setPlayWhenReady(true);

        // With a cast device already connected, the stream is sent to that device and the local
        // player stays paused.
        if (CastManager.getInstance().isConnected()) {
            pauseMedia();
            playCastMedia();
        }
    }

    public void initializePlayer() {
        // Does nothing until onFinishInflate has found the surface. Calling it again releases the
        // previous player and builds a new one, which then needs setSource again.
        if (mPlayerView != null) {
            if (player != null)
                player.release();
            bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            CastManager.getInstance();
            CastManager.register(mContext);

            CastManager.getInstance().setDiscoveryManager();
            // Both cast listeners are registered under this class's simple name.
            CastManager.getInstance().setPlayStatusListener(getClass().getSimpleName(), castPlayStatusListener);
            CastManager.getInstance().setCastListener(getClass().getSimpleName(), castListener);
            // mContext is cast to Activity here and below, so the view must be created with an
            // Activity context.
            CastManager.getInstance().registerForActivity((Activity) mContext, mBtnCast);

            // Starts with a fixed user agent; each getMediaSource call replaces this factory with
            // one built for the source.
            mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "mediaPlayerSample"), bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            mPlayerView.setPlayer(player);
            player.addListener(playerEventListener);
            // The library's own controller is turned off; the custom frame inflated in
            // onFinishInflate is used instead.
            mPlayerView.setUseController(false);
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Ignored until the current source has first reached STATE_READY. Restarts the polling that
     * pauseMedia stopped.
     */
    public void playMedia() {
        if (player != null && mIsPrepared) {
            player.setPlayWhenReady(true);
            togglePlayPause();
            // Removing before posting leaves a single copy of the poll queued, so repeated calls
            // do not make it run faster.
            seekHandler.removeCallbacks(mSeekRunnable);
            seekHandler.post(mSeekRunnable);
        }
    }

    public void pauseMedia() {
        UtilMethods.LogMethod("onPause123_player", String.valueOf(player));
        if (player != null) {
            // The ad is closed first, as its end resumes the content, which is then paused.
            if (mLocalAdsView != null)
                mLocalAdsView.closeAd();
            player.setPlayWhenReady(false);
            seekHandler.removeCallbacks(mSeekRunnable);
            togglePlayPause();
            // Every pause shows the controls, so the play button can be reached.
            mControlsFrame.setVisibility(View.VISIBLE);
        }
    }

    public void resetMedia() {
        // Stops playback and polling and shows the spinner, but leaves mIsPrepared and the
        // controls unchanged, so playMedia still resumes the current source.
        if (player != null) {
            player.setPlayWhenReady(false);
            progressBar.setVisibility(View.VISIBLE);
            seekHandler.removeCallbacks(mSeekRunnable);
        }
    }

    /**
     * Only state changes and errors are acted on; the other callbacks are empty.
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            UtilMethods.LogMethod("onPause123_playbackState", String.valueOf(playbackState));
            UtilMethods.LogMethod("onPause123_playWhenReady", String.valueOf(playWhenReady));

            switch (playbackState) {
                // READY follows every buffering stretch as well as the start, so the icon and
                // spinner update each time, while the prepared work runs once per setSource.
                case ExoPlayer.STATE_READY:
                    UtilMethods.LogMethod("onPause123_STATE_READY", "STATE_READY");
                    togglePlayPause();
                    progressBar.setVisibility(GONE);
                    if (first_time_play) {
                        mIsPrepared = true;
                        first_time_play = false;
                        if (onPreparedInterface != null) onPreparedInterface.onPrepared();
                        seekHandler.post(mSeekRunnable);
                    }
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case ExoPlayer.STATE_ENDED:
                    // Raised each time the local player reaches ENDED; what follows is up to the
                    // host's completion listener.
                    if (completionInterface != null) completionInterface.onComplete();
                    break;
                case ExoPlayer.STATE_IDLE:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Polling stops on error and restarts when a later setSource reaches its first READY
            // or playback is started again.
            seekHandler.removeCallbacks(mSeekRunnable);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }
    };

    /**
     * Chooses the source class from the URI's file extension via Util.inferContentType. Anything
     * not recognised as DASH, SmoothStreaming or HLS falls back to the progressive extractor
     * source. A null applicationName uses "IjkMediaPlayer" as the user-agent application name.
     */
    private MediaSource getMediaSource(Uri uri, String applicationName) {
        UtilMethods.LogMethod(TAG + "exo1212_custom_user_agent", String.valueOf(applicationName));
        String userAgent;
        if (applicationName != null) {
            userAgent = Util.getUserAgent(mContext, applicationName);
        } else {
            userAgent = Util.getUserAgent(mContext, "IjkMediaPlayer");
        }

        UtilMethods.LogMethod(TAG + "exo1212_userAgent", String.valueOf(userAgent));
        UtilMethods.LogMethod(TAG + "exo1212_uri", String.valueOf(uri.toString()));

        Handler callbackHandler = new Handler(); // For components to report back to the UI.
        MediaSource mediaSource = null;
        // Built with the same bandwidth meter the player was given, so downloads through this
        // factory feed its adaptive track selection.
        mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent, bandwidthMeter);

        //checking if a source is DASH or SMOOTH or HLS
        int type = Util.inferContentType(uri);
        UtilMethods.LogMethod("exo1212_uri", String.valueOf(type));
        switch (type) {
            case C.TYPE_DASH:
                DefaultDashChunkSource.Factory factory = new DefaultDashChunkSource.Factory(mediaDataSourceFactory);
                // DASH loads get an error policy with a minimum of 10 retries per loadable;
                // SmoothStreaming and progressive sources keep the library's default policy.
                mediaSource = new DashMediaSource.Factory(factory, mediaDataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(10)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_SS:
                DefaultSsChunkSource.Factory ssFactory = new DefaultSsChunkSource.Factory(mediaDataSourceFactory);
                mediaSource = new SsMediaSource.Factory(ssFactory, mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                // HLS loads get an error policy with a minimum of one retry per loadable.
                mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(MediaItem.fromUri(uri));
                break;

            // Covers TYPE_OTHER, which inferContentType returns for plain files and for URIs
            // without a recognised extension.
            default:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
        }

        return mediaSource;
    }


    /**
     * Horizontal swipes go to the host's gesture listener when one is set, a single tap shows or
     * hides the controls, and other gestures are ignored.
     */
    private OnSwipeTouchListener mTouchListener = new OnSwipeTouchListener(false) {
        @Override
        public void onMove(Direction direction, float moveDistance) {
            if (direction == Direction.LEFT) {
                if (playerGestureInterface != null)
                    playerGestureInterface.onSwipeLeft();

            } else if (direction == Direction.RIGHT) {
                if (playerGestureInterface != null)
                    playerGestureInterface.onSwipeRight();
            }
        }

        @Override
        public void onAfterMove() {

        }

        @Override
        public void onBeforeMove(Direction direction) {

        }

        @Override
        public void onClick(View view) {
            toggleControls();
        }

        @Override
        public void onDoubleTap(MotionEvent e) {

        }
    };

    public void toggleControls() {
        if (mControlsFrame.getVisibility() == View.VISIBLE) {
            mControlsFrame.setVisibility(View.GONE);
        } else {
            mControlsFrame.setVisibility(View.VISIBLE);
        }
    }

    public void togglePlayPause() {
        // Only brings the icon in line with getPlayWhenReady: the pause icon while play is
        // requested, the play icon otherwise; playback itself is not changed.
        if (player != null) {
            if (player.getPlayWhenReady())
                mBtnPlayPause.setImageResource(R.drawable.ic_pause_svg);
            else {
                mBtnPlayPause.setImageResource(R.drawable.ic_play_svg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_compress_expand) {
            // Requests the fixed orientation opposite to the current configuration, then tells the
            // host listener with the button.
            if (mContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) mContext).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((Activity) mContext).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (orientationInterface != null) {
                orientationInterface.onClick(mOrientationChange);
            }
        } else if (v.getId() == R.id.btn_playPause) {
            if (player != null) {
                // While casting, play/pause goes to the remote device and the local player and
                // icon are left alone; the cast status callback updates the icon instead.
                if (CastManager.getInstance().isConnected()) {
                    CastManager.getInstance().togglePause();
                } else {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    togglePlayPause();
                    // Resuming also flips the controls, normally hiding the frame the button was
                    // tapped in, and restarts the polling that pauseMedia stopped.
                    if (player.getPlayWhenReady()) {
                        toggleControls();
                        seekHandler.removeCallbacks(mSeekRunnable);
                        seekHandler.post(mSeekRunnable);
                    }
                }
            }
        } else if (v.getId() == R.id.btn_back) {
            // In landscape, back first returns to portrait; only a back press in portrait reaches
            // the host's listener.
            if (mContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) mContext).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (onBackPressInterface != null) onBackPressInterface.onClick();
            }
        } else if (v.getId() == R.id.btn_fastForward) {
            fastForward();
        } else if (v.getId() == R.id.btn_rewind) {
            rewind();
        }
    }

    /**
     * The view's end: polling stops and the player is released with its codecs.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        seekHandler.removeCallbacks(mSeekRunnable);
        if (player != null)
            player.release();
    }

    public boolean isMediaPlaying() {
        // Reports whether play is requested, which stays true while buffering; initializePlayer
        // must have run, as player is not null-checked.
        return player.getPlayWhenReady();
    }

    public void setMidRollData(String midRollUrl, int midRollInterval, int midRollSkipTime, String click_url) {
        // The interval is in seconds of playback; the skip time and click URL are passed as they
        // are to the local ad view.
        this.midRollUrl = midRollUrl;
        this.midRollInterval = midRollInterval;
        this.midRollSkipTime = midRollSkipTime;
        this.click_url = click_url;
        UtilMethods.LogMethod("midrol123_", midRollUrl + "__" + midRollInterval + "__" + midRollSkipTime + "__" + click_url);
    }

    /**
     * Polls the player about once a second, refreshing the seekbar and labels and deciding when a
     * mid-roll ad starts. It reposts itself unless an ad starts, in which case the end of the ad
     * posts it again.
     */
    private Runnable mSeekRunnable = new Runnable() {
        int count = 0;

        public void run() {
            if (player != null) {
                UtilMethods.LogMethod("seek1212_", "mSeekRunnable");

                duration = player.getDuration();
                current_position = player.getCurrentPosition();

                // The seekbar range is the duration in milliseconds, so its progress and
                // onProgressChanged work in the same unit.
                seekbar.setMax((int) duration);
                seekbar.setProgress((int) current_position);

                seek_position.setText(UtilMethods.convertMiliToTime(current_position));
                seek_duration.setText(UtilMethods.convertMiliToTime(duration));

                // Truncated to whole seconds: 125_900 ms gives 125.
                int currentSecond = (int) (current_position / 1000);

                UtilMethods.LogMethod("midrol123_current_position_in_sec", currentSecond + "__" + midRollInterval);

                // With an interval of 300, a poll at 300_400 ms gives second 300, and 300 % 300 ==
                // 0 starts the ad. Second 0 is excluded so nothing fires at the start, and
                // isAdShowing keeps a second ad from starting during the first.
                if (midRollInterval != 0 && !isAdShowing && midRollUrl != null && currentSecond != 0 && (currentSecond % midRollInterval) == 0) {
                    // Polling stops here, before the ad is requested, so the seekbar and time
                    // labels freeze while the ad is shown; the ad's end restarts it.
                    seekHandler.removeCallbacks(mSeekRunnable);
                    isAdShowing = true;
                    UtilMethods.LogMethod("midrol123_current_position_in_sec", "ifffff");
                    // A URL containing the DoubleClick ad server host goes to the IMA-based Google
                    // ad view; any other URL goes to the local ad view.
                    if (midRollUrl.contains("pubads.g.doubleclick.net")) {
                        //this is google ads tag
                        mGoogleAdsView.requestAds(midRollUrl, new GoogleAdsClass.OnAdsDisplayListener() {
                            @Override
                            public void onPlay() {
                                mCustomAdsLayout.setVisibility(VISIBLE);
                                mGoogleAdsView.setVisibility(VISIBLE);
                                mLocalAdsView.setVisibility(GONE);
                                // For Google ads the content is paused only once the ad actually
                                // starts playing.
                                player.setPlayWhenReady(false);
                            }

                            @Override
                            public void onStop() {
                                // Resuming 2 s past the trigger point moves playback out of the
                                // trigger second: from 300_400 ms it resumes at 302_400 ms, second
                                // 302, so the same mid-roll does not fire again at once.
                                player.seekTo(current_position + 2000);
                                mCustomAdsLayout.setVisibility(GONE);
                                player.setPlayWhenReady(true);
                                isAdShowing = false;
                                // An error and the resume request may both end the break.
                                seekHandler.removeCallbacks(mSeekRunnable);
                                seekHandler.postDelayed(mSeekRunnable, 1000);
                            }
                        });
                    } else {
                        // The local ad layer is shown and the content paused before playLocalAds
                        // is called.
                        mCustomAdsLayout.setVisibility(VISIBLE);
                        mGoogleAdsView.setVisibility(GONE);
                        mLocalAdsView.setVisibility(VISIBLE);
                        player.setPlayWhenReady(false);
                        mLocalAdsView.playLocalAds(midRollUrl, midRollInterval, midRollSkipTime, click_url, new CustomAdsClass.onCompletionInterface() {
                            @Override
                            public void onComplete() {
                                player.seekTo(current_position + 2000);
                                mCustomAdsLayout.setVisibility(GONE);
                                player.setPlayWhenReady(true);
                                isAdShowing = false;
                                // Polling restarts a second after the local ad completes.
                                seekHandler.postDelayed(mSeekRunnable, 1000);
                            }
                        });
                    }
                } else {
                    seekHandler.postDelayed(mSeekRunnable, 1000);
                }

            }
        }
    };

    public void fastForward() {
        // Steps from the cached position, clamped to the cached duration: at 55_000 ms with a
        // 60_000 ms duration, 65_000 is clamped to 60_000. The seek goes to the cast device when
        // one is connected.
        long progress = current_position + FORWARD_REWIND_DURATION;
        progress = Math.min(progress, duration);
        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().seekTo(progress);
        } else {
            if (player != null) {
                player.seekTo(progress);
            }
        }
    }

    public void rewind() {
        long progress = current_position - FORWARD_REWIND_DURATION;
        // From 4_000 ms, 4_000 - 10_000 = -6_000, which is clamped to 0.
        progress = Math.max(progress, 0);
        if (CastManager.getInstance().isConnected()) {
            CastManager.getInstance().seekTo(progress);
        } else {
            if (player != null) {
                player.seekTo(progress);
            }
        }
    }

    //--------------------------CAST--------------------------
    private PlayStatusListener castPlayStatusListener = new PlayStatusListener() {
        @Override
        public void onPlayStatusChanged(int status) {
            UtilMethods.LogMethod("player123_playStatus", String.valueOf(status));
            // Status 0 shows the pause icon and statuses 2 and 3 the play icon; any other value
            // leaves the icon unchanged.
            switch (status) {
                case 0:
                    mBtnPlayPause.setImageResource(R.drawable.ic_pause_svg);
                    break;
                case 2:
                case 3:
                    mBtnPlayPause.setImageResource(R.drawable.ic_play_svg);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPositionChanged(long currentPosition) {
            UtilMethods.LogMethod("seek1212_", "onPositionChanged");
            UtilMethods.LogMethod("seek1212_currentPosition", String.valueOf(currentPosition));

            seekbar.setProgress((int) currentPosition);

            // Keeping current_position in step with the remote device lets fastForward and rewind
            // step from the remote position while casting.
            current_position = currentPosition;
            seek_position.setText(UtilMethods.convertMiliToTime(currentPosition));

        }

        @Override
        public void onTotalDurationObtained(long totalDuration) {
            UtilMethods.LogMethod("seek1212_totalDuration", String.valueOf(totalDuration));

            // Sets the seekbar range from the remote duration, so drags map to remote
            // milliseconds.
            seekbar.setMax((int) totalDuration);
            seek_duration.setText(UtilMethods.convertMiliToTime(totalDuration));
        }

        @Override
        public void onSuccessSeek() {

        }
    };

    private CastListener castListener = new CastListener() {
        @Override
        public void isConnected() {
            isCastDeviceConnected = true;
            UtilMethods.LogMethod("cast1234_isConnected", "isConnected");
            // A new connection moves the current source to the device at once.
            playCastMedia();
        }

        @Override
        public void isDisconnected() {
            isCastDeviceConnected = false;
            UtilMethods.LogMethod("cast1234_isDisconnected", "isDisconnected");
        }
    };

    private void playCastMedia() {
        // Does nothing before setSource has stored a source. The local player is paused and the
        // controls shown, then the URI is sent with a generic video MIME type.
        if (mSource != null) {
            pauseMedia();
            mControlsFrame.setVisibility(VISIBLE);
            UtilMethods.LogMethod("cast1234_mSource", "mSource.toString()");
            CastManager.getInstance().playMedia(mSource.toString(), "video/*", "", "", "");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the poll's own setProgress calls arrive with fromUser false, so
        // they never feed back into a seek.
        if (fromUser) {
            if (CastManager.getInstance().isConnected()) {
                CastManager.getInstance().seekTo(progress);
            } else {
                if (player != null) {
                    player.seekTo(progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Receives the orientation button after the requested orientation has been switched.
     */
    public interface onOrientationListener {
        void onClick(ImageView mOrientationChange);
    }

    /**
     * Called on each STATE_ENDED of the local player.
     */
    public interface onCompletionInterface {
        void onComplete();
    }

    public void setonCompleteListener(onCompletionInterface completionInterface) {
        this.completionInterface = completionInterface;
    }

    /**
     * Called once per setSource, at the first READY that follows it.
     */
    public interface onPreparedInterface {
        void onPrepared();
    }

    public void setOnPreparedListener(onPreparedInterface preparedListener) {
        onPreparedInterface = preparedListener;
    }

    public void setOrientationListener(onOrientationListener orientationListener) {
        this.orientationInterface = orientationListener;
    }

    /**
     * Reached from the back button only in portrait.
     */
    public interface onBackPressListener {
        void onClick();
    }

    public void setOnBackListener(onBackPressListener backListener) {
        this.onBackPressInterface = backListener;
    }

    /**
     * Fed by horizontal swipes on the view; the move distance is not passed on.
     */
    public interface playerGestureListener {
        void onSwipeLeft();

        void onSwipeRight();
    }

    public void setOnPlayerGestureListener(playerGestureListener playerlistener) {
        this.playerGestureInterface = playerlistener;
    }

    /**
     * The mid-roll path above picks its ad view from the URL, not from these labels.
     */
    public static String ADS_TYPE_LOCAL = "local";
    public static String ADS_TYPE_GOOGLE = "google";

}
