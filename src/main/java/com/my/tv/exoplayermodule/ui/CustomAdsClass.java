/*
 * Plays one video ad from a URL with a MediaPlayer drawn onto a TextureView. It shows a spinner
 * while preparing and buffering, reveals a skip button once a countdown runs out, and opens a
 * click URL when the video is tapped. onFinishInflate builds the views, so playLocalAds works only
 * after inflation. playLocalAds prepares the player asynchronously, and onPrepared attaches the
 * surface, starts playback and starts a once-per-second ticker on progressHandler. Completion, a
 * playback error, a setup failure and the skip button all end in closeAd, which stops the ticker,
 * notifies the completion callback and releases the player.
 */
package com.my.tv.exoplayermodule.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.tv.exoplayermodule.R;
import com.my.tv.exoplayermodule.utils.UtilMethods;

import java.io.IOException;

public class CustomAdsClass extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {
    private String TAG = "CustomAdsClass123_";
    private Context mContext;
    private TextureView mAdsTextureView ;
    private ProgressBar progressBar ;
    private MediaPlayer mp;
    private Surface mSurface;
    private String adsUrl;
    private int adsInterval;
    /**
     * Remaining skip delay in ticks, counted down in place by the ticker. At zero the ticker never
     * changes the skip button.
     */
    private int adsSkipTime;
    private String clickUrl;
    private TextView text_skip;

    private onCompletionInterface completionInterface;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this view.
     */
    private Handler progressHandler = new Handler();
    private Runnable skipCountdownRunnable = new Runnable() {
        int counter = 0;
        @Override
        public void run() {
            if (mp != null) {
                final int duration = mp.getDuration();
                final int currentPosition = mp.getCurrentPosition();
                UtilMethods.LogMethod("midrol123_customAds123_" + "adsSkipTime", String.valueOf(adsSkipTime));
                // Count the skip delay down once per second and show the skip button when it runs out
                if (adsSkipTime != 0 ){
                    // Example: an adsSkipTime of 5 becomes 4 on the first tick, which is posted as
                    // soon as playback starts. It reaches 0 on the fifth tick, about four seconds
                    // later, and that shows the button. A negative start value is decremented too
                    // and shows the button on the first tick.
                    if (--adsSkipTime <= 0){
                        text_skip.setVisibility(View.VISIBLE);
                    }
                }
                // Reposts itself only while a player exists. closeAd removes the pending post, so
                // the chain stops after the ad ends.
                progressHandler.postDelayed(skipCountdownRunnable, 1000);
            }
        }
    };

    public CustomAdsClass(Context context) {
        super(context);
        mContext = context;
    }


    public CustomAdsClass(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomAdsClass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }


    @Override
    public void onClick(View v) {
        // A tap on the video opens clickUrl with a view intent; without a click URL the tap does
        // nothing.
        if (v.getId() == R.id.ads_texture) {
            if (clickUrl != null) {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(clickUrl));
                mContext.startActivity(intent);
            }
        } else if (v.getId() == R.id.text_skip){
            closeAd();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        UtilMethods.LogMethod(TAG + "_surface123_", "onFinishInflate");
        // Inflated with attachToRoot false and added below, so the layout's root becomes a single
        // child of this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.player_custom_ad_surface,this,false);
        mAdsTextureView = view.findViewById(R.id.ads_texture);
        progressBar = view.findViewById(R.id.progressBar123);
        text_skip = view.findViewById(R.id.text_skip);
        mAdsTextureView.setOnClickListener(this);
        text_skip.setOnClickListener(this);
        addView(view);
        setKeepScreenOn(true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Stored so onPrepared can attach it to the player; a player already there gets it now.
        mSurface = new Surface(surface);
        if (mp != null)
            mp.setSurface(mSurface);
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture; its Surface is released here.
        mSurface.release();
        // Cleared so that playLocalAds builds a new Surface from the view when its texture becomes
        // available again.
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Requires onFinishInflate to have run, since it uses the texture view and progress bar
     * straight away. Every argument is stored in a field, and the ticker and tap handler read
     * adsSkipTime and clickUrl from there.
     */
    public void playLocalAds(String adsUrl, int adsInterval, int adsSkipTime, String clickUrl, onCompletionInterface completionInterface){
        this.adsUrl = adsUrl;
        this.adsInterval = adsInterval;
        this.adsSkipTime = adsSkipTime;
        this.clickUrl = clickUrl;
        this.completionInterface = completionInterface;
        mp = new MediaPlayer();
        mAdsTextureView.setSurfaceTextureListener(this);
        // A texture that was already there before the listener was set is not reported to it.
        if (mSurface == null && mAdsTextureView.isAvailable())
            mSurface = new Surface(mAdsTextureView.getSurfaceTexture());
        progressBar.setVisibility(View.VISIBLE);
        try {
            mp.reset();
            if (adsUrl != null){
                if (!adsUrl.contains("http")){
                    adsUrl = "http://" + adsUrl;
                }
            }
            UtilMethods.LogMethod("midrol123_customAds123_" + "adsUrl", String.valueOf(adsUrl));
            mp.setDataSource(mContext, Uri.parse(adsUrl));
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    UtilMethods.LogMethod("midrol123_customAds123", "onPrepared");
                    UtilMethods.LogMethod("midrol123_customAds123_" + "mSurface", String.valueOf(mSurface));
                    progressBar.setVisibility(View.GONE);
                    // With no surface yet, playback starts anyway, and onSurfaceTextureAvailable
                    // attaches the surface when the texture appears.
                    if (mSurface != null){
                        mp.setSurface(mSurface);
                    }
                    mp.start();
                    progressHandler.post(skipCountdownRunnable);
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    UtilMethods.LogMethod("midrol123_customAds123", "onCompletion");
                    closeAd();
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    UtilMethods.LogMethod("midrol123_customAds123", "onError  " + what);
                    closeAd();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    UtilMethods.LogMethod("midrol123_customAds123", "onInfo");
                    // Buffering start and end toggle the spinner; other info codes are only
                    // logged.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                        progressBar.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
        } catch (IOException | NullPointerException e) {
            // A missing URL (Uri.parse throws for null) or a failing setDataSource ends the ad at
            // once, as a playback error does.
            e.printStackTrace();
            closeAd();
        }
    }

    /**
     * Shared by natural completion, playback errors and the skip button. The ticker is removed
     * first so it stops reading mp, then the listener is told, and the player is released last.
     * A call after that finds no player and does nothing.
     */
    public void closeAd() {
        if (mp != null) {
            progressHandler.removeCallbacks(skipCountdownRunnable);
            if (completionInterface != null){
                completionInterface.onComplete();
            }
            mp.release();
            mp = null;
        }
    }

    /**
     * Called by closeAd while the player still exists, just before the player is released.
     */
    public interface onCompletionInterface{
        void onComplete();
    }
}
