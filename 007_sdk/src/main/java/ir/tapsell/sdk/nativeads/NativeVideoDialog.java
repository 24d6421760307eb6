/*
 * Shows one native video ad full screen. buildLayout creates a black root holding the video view
 * and, on top of it, a hidden overlay with a progress ring, a sound toggle and a back icon.
 * onCreate then creates a main-thread Handler and wires the listeners. The video loads from the
 * suggestion's creative URL, starts and reveals the overlay once prepared, and the dialog
 * dismisses itself on completion or error. A ticker on that Handler redraws the ring every 400 ms
 * while the video plays and stops rescheduling after onStop sets the stopped flag.
 */
package ir.tapsell.sdk.nativeads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;
import ir.tapsell.sdk.utils.DimensionUtils;
import ir.tapsell.sdk.utils.FontManager;
import ir.tapsell.sdk.utils.IconDrawables;
import ir.tapsell.sdk.views.DonutProgress;
import ir.tapsell.sdk.views.CustomVideoView;

public class NativeVideoDialog extends Dialog {


    private CustomVideoView videoView;
    private DonutProgress progressView;
    private ImageView soundIcon;

    /**
     * Supplied once at construction; bindListeners reads its creative's video URL, so it must be
     * non-null by the time the dialog is created.
     */
    private final NativeVideoAdSuggestion suggestion;


    /**
     * Bound to the main looper, so the ticker runs on the same thread as onStop and the views it
     * updates.
     */
    private Handler repeatingHandler;
    private RelativeLayout overlayLayout;
    /**
     * Set by onStop and read by the ticker; once it is true, a tick already posted still runs but
     * does not repost itself.
     */
    private boolean stopped = false;


    public NativeVideoDialog(@NonNull Context context, NativeVideoAdSuggestion adSuggestion) {
        // The black full-screen no-title theme makes the dialog cover the whole screen behind the
        // video.
        super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        suggestion = adSuggestion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which buildLayout calls, because Android rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        // The order matters: buildLayout creates the views that bindListeners uses, and
        // initHandler must run first because startProgressUpdates schedules nothing while
        // repeatingHandler is null.
        buildLayout();

        initHandler();

        bindListeners();

    }

    /**
     * Ends the progress updates once the dialog is dismissed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    private void initHandler() {
        repeatingHandler = new Handler(Looper.getMainLooper());
    }

    private void buildLayout() {
        //Layout
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.BLACK);
        //End layout

        //Overlay layout
        overlayLayout = new RelativeLayout(getContext());
        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayLayout.setVisibility(View.INVISIBLE);
        //End overlay layout

        //Video


        videoView = new CustomVideoView(getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        videoView.setVisibility(View.VISIBLE);

        // The video sits under the overlay, not inside it, so it is shown and gets its surface
        // while the controls stay hidden until prepared.
        mainLayout.addView(videoView);

        //End video
        //Progress
        progressView = new DonutProgress(getContext(), null, 0, new DonutProgress.Style(0, null, Color.TRANSPARENT, Color.WHITE, DimensionUtils.dpToPx(getContext().getResources(), 2), DimensionUtils.dpToPx(getContext().getResources(), 2), DimensionUtils.spToPx(getContext().getResources(), 12), Color.WHITE, null, null, Color.rgb(35, 31, 32)));


        progressView.setTypeface(FontManager.FontName.FONT_BKOODAK);
        progressView.setProgress(0);


        // A 34 dp square pinned to the bottom-left corner, with 10 dp margins on every side.
        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams((int) DimensionUtils.dpToPx(getContext().getResources(), 34), (int) DimensionUtils.dpToPx(getContext().getResources(), 34));
        progressLayout.setMargins((int) DimensionUtils.dpToPx(getContext().getResources(), 10), (int) DimensionUtils.dpToPx(getContext().getResources(), 10), (int) DimensionUtils.dpToPx(getContext().getResources(), 10), (int) DimensionUtils.dpToPx(getContext().getResources(), 10));
        progressLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressView.setLayoutParams(progressLayout);
        overlayLayout.addView(progressView);
        //End progress

        //Sound icon
        soundIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams((int) DimensionUtils.dpToPx(getContext().getResources(), 34), (int) DimensionUtils.dpToPx(getContext().getResources(), 34));
        iconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconLayout.setMargins((int) DimensionUtils.dpToPx(getContext().getResources(), 12), (int) DimensionUtils.dpToPx(getContext().getResources(), 12), (int) DimensionUtils.dpToPx(getContext().getResources(), 12), (int) DimensionUtils.dpToPx(getContext().getResources(), 12));

        soundIcon.setLayoutParams(iconLayout);
        soundIcon.setPadding(0, 0, 0, 0);
        soundIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Picks the starting icon from the device ringer mode: normal shows sound on, silent and
        // vibrate show sound off, and any other value leaves the icon empty until a mute callback
        // sets it.
        switch (((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                soundIcon.setImageDrawable(IconDrawables.soundOnIcon);
                break;

            case AudioManager.RINGER_MODE_SILENT:
                soundIcon.setImageDrawable(IconDrawables.soundOffIcon);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                soundIcon.setImageDrawable(IconDrawables.soundOffIcon);
                break;
        }

        overlayLayout.addView(soundIcon);
        //End sound icon

        //Back button
        ImageView backBtn = new ImageView(getContext());
        RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams((int) DimensionUtils.dpToPx(getContext().getResources(), 34), (int) DimensionUtils.dpToPx(getContext().getResources(), 34));
        backLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backLayout.setMargins((int) DimensionUtils.dpToPx(getContext().getResources(), 8), (int) DimensionUtils.dpToPx(getContext().getResources(), 8), (int) DimensionUtils.dpToPx(getContext().getResources(), 8), (int) DimensionUtils.dpToPx(getContext().getResources(), 8));
        backBtn.setLayoutParams(backLayout);
        backBtn.setPadding(0, 0, 0, 0);
        backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        backBtn.setImageDrawable(IconDrawables.backIcon);
        backBtn.setBackgroundColor(Color.TRANSPARENT);
        backBtn.setVisibility(View.VISIBLE);
        overlayLayout.addView(backBtn);
        //End back button

        mainLayout.addView(overlayLayout);
        // The overlay is added after the video, and RelativeLayout draws later children on top, so
        // the controls sit above the video.
        setContentView(mainLayout);
    }

    private void bindListeners() {
        // Starts the ticker before the video has a URI; until playback begins, the isPlaying check
        // keeps each tick from touching the ring.
        startProgressUpdates();

        videoView.setMuteListener(new CustomVideoView.MutableVideoViewListener() {
            @Override
            public void OnUnmuted() {
                soundIcon.setImageDrawable(IconDrawables.soundOnIcon);
            }

            @Override
            public void OnMuted() {
                soundIcon.setImageDrawable(IconDrawables.soundOffIcon);
            }
        });

        // Only flips the video's mute state; the icon itself changes only in the mute listener
        // callbacks above.
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isMuted())
                        videoView.unmute();
                    else
                        videoView.mute();
                }
            }
        });

        // Registered before setVideoURI below, so the listener is in place when loading starts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                videoView.start();
                videoView.applyMuteState();

                // Removing the listener after the first prepare means a later prepare neither
                // restarts playback nor runs this again; the controls are shown only after that.
                videoView.setOnPreparedListener(null);
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });
        videoView.setVideoURI(Uri.parse(suggestion.getCreative().getVideoUrl()));


        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Finishing playback closes the dialog, which also triggers onStop and so ends the
                // ticker.
                dismiss();
            }
        });


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false tells MediaPlayer the error was not handled, so it also calls
                // the completion listener, which dismisses again.
                dismiss();
                return false;
            }
        });
    }


    private void startProgressUpdates() {
        if (progressView != null)
            progressView.setProgress(0);

        // Clearing all pending callbacks first means a repeated call leaves a single ticker
        // running instead of stacking several.
        if (repeatingHandler != null) {
            // Remove pending callbacks
            // to prevent a handler memory leak
            repeatingHandler.removeCallbacksAndMessages(null);

            // Refreshes the progress ring every 400 ms until stopped
            Runnable progressTicker = new Runnable() {
                @Override
                public void run() {
                    // isPlaying skips ticks while paused or not yet started, the zero check avoids
                    // dividing by zero before the duration is known, and the position check keeps
                    // progress below the maximum.
                    if (videoView.isPlaying() && videoView.getDuration() != 0 && videoView.getCurrentPosition() < videoView.getDuration()) {

                        // The product is widened to long before dividing, so large positions
                        // cannot overflow int; with a max of 100, position 30,000 and duration
                        // 60,000 give 3,000,000 / 60,000 = 50.
                        int progress = (int) ((long) videoView.getCurrentPosition() * progressView.getMax() / videoView.getDuration());
                        progressView.setProgress(progress);
                    }
                    // The stop check comes after the update, so the tick that sees stopped still
                    // runs its update but schedules nothing further.
                    if (!stopped) {
                        repeatingHandler.postDelayed(this, 400);
                    }
                }
            };

            // The first tick is also delayed by 400 ms, so the ring stays at 0 for at least that
            // long.
            repeatingHandler.postDelayed(progressTicker, 400);
        }
    }

}
