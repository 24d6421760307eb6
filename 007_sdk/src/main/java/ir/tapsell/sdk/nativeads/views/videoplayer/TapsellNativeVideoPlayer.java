/*
 * Extends VideoView so that the callback hears about playback. initPlayer wires the prepared,
 * completion, error and click listeners; without that call those four events never reach the
 * callback. The overridden start and pause report start, resume and pause themselves. A
 * main-thread ticker reposts itself while playRequested is set. Completion, error and pause clear
 * that flag and remove the ticker.
 */
package ir.tapsell.sdk.nativeads.views.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

/**
 * The in-place player of a native video: a VideoView that tells its VideoPlayerCallback of each
 * playback event, and of the progress every 250 ms while playing.
 */
public class TapsellNativeVideoPlayer extends VideoView {
    private static final int PROGRESS_INTERVAL_MILLIS = 250;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayerCallback callback;
    /**
     * Becomes true at the first start and is never cleared. A replay after completion is therefore
     * reported as a resume.
     */
    private boolean started = false;
    /**
     * Set by start until pause, completion or error; the player may still be preparing.
     */
    private boolean playRequested = false;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Checking the flag ends the loop even if a pending post survived removeCallbacks.
            if (!playRequested)
                return;
            // No report is made while preparing (isPlaying false) or while the duration is unknown
            // (≤0), which also avoids dividing by zero. Multiplying before dividing keeps the
            // percentage exact to the integer: 3000 ms of 12000 ms gives 25.
            if (isPlaying() && callback != null && getDuration() > 0)
                callback.onProgress(TapsellNativeVideoPlayer.this, getCurrentPosition() * 100 / getDuration());
            // The ticker reposts even when it made no report, so progress starts flowing once
            // preparation ends.
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    public TapsellNativeVideoPlayer(Context context) {
        super(context);
    }

    public void initPlayer() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (callback != null)
                    callback.onPrepared(TapsellNativeVideoPlayer.this);
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playRequested = false;
                handler.removeCallbacks(progressTicker);
                if (callback != null)
                    callback.onComplete(TapsellNativeVideoPlayer.this);
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playRequested = false;
                handler.removeCallbacks(progressTicker);
                if (callback != null)
                    callback.onError(TapsellNativeVideoPlayer.this, new IllegalStateException("Video playback error " + what + ", " + extra));
                // Returning true marks the error handled, so VideoView neither calls the
                // completion listener nor shows its own error dialog.
                return true;
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onClick(TapsellNativeVideoPlayer.this);
            }
        });
    }

    public void setCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri uri) {
        setVideoURI(uri);
    }

    @Override
    public void start() {
        super.start();
        // The first start reports onStart and every later one reports onResume.
        if (callback != null) {
            if (started)
                callback.onResume(this);
            else
                callback.onStart(this);
        }
        started = true;
        playRequested = true;
        // Removing the ticker before posting it keeps a single ticker chain when start is called
        // repeatedly.
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, PROGRESS_INTERVAL_MILLIS);
    }

    @Override
    public void pause() {
        super.pause();
        playRequested = false;
        handler.removeCallbacks(progressTicker);
        // onPause is reported even when the video wasn't playing.
        if (callback != null)
            callback.onPause(this);
    }
}
