package ir.tapsell.sdk.advertiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellDatabase;
import ir.tapsell.sdk.TapsellShowOptions;
import ir.tapsell.sdk.core.TapsellEventBus;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.models.CheckAppInstallationItem;
import ir.tapsell.sdk.network.remote.TapsellRequestBuilder;
import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;
import ir.tapsell.sdk.utils.ClientDoneAndDoingRecorder;
import ir.tapsell.sdk.utils.DatabaseHelper;
import ir.tapsell.sdk.utils.Strings;
import ir.tapsell.sdk.views.CustomVideoView;

/**
 * The full-screen player of a direct ad. It plays the ad's video (the downloaded file of a cached
 * ad, else the stream) with the show options, reports the doing state when it opens and the done
 * state (and, for a rewarded ad, the reward request) when the video ends, and sends opened,
 * show-finished and closed through the bus.
 */
public class TapsellAdActivity extends Activity {
    public static final String EXTRA_AD = "ir.tapsell.sdk.ad";
    public static final String EXTRA_OPTIONS = "ir.tapsell.sdk.showOptions";

    private TapsellAd ad;
    private TapsellShowOptions options;
    private CustomVideoView videoView;
    private boolean completed = false;
    private boolean finishReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = (TapsellAd) getIntent().getSerializableExtra(EXTRA_AD);
        options = (TapsellShowOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (options == null)
            options = new TapsellShowOptions();
        if (ad == null || ad.getVideoPath() == null) {
            Logger.LogError("TapsellAdActivity: no ad to show");
            finish();
            return;
        }

        // 1 locks portrait, 2 locks landscape, any other value follows the device.
        if (options.getRotationMode() == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (options.getRotationMode() == 2)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyImmersiveMode();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new CustomVideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompleted();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.LogError("TapsellAdActivity: the video could not be played (" + what + ", " + extra + ")");
                finishAd();
                return true;
            }
        });
        // A file path and a stream URL both go to the player as they are.
        videoView.setVideoPath(ad.getVideoPath());

        if (savedInstanceState == null)
            onAdOpened();
    }

    /**
     * The ad leaves the stored ads at once, so it is not offered again, and the doing state is
     * reported and recorded.
     */
    private void onAdOpened() {
        final Context context = getApplicationContext();
        TapsellEventBus.getInstance().notifyAdOpened(ad);
        ad.getAd().reportAdIsDoing(context);
        DatabaseHelper.runOnDbAccessThread(new Runnable() {
            @Override
            public void run() {
                TapsellDatabase.getInstance().removeCachedAd(context, ad);
            }
        });
    }

    /**
     * Watched to its end: the done state, the installation check of a tracked suggestion and, for
     * a rewarded ad, the reward request; then the ad closes.
     */
    private void onVideoCompleted() {
        if (completed)
            return;
        completed = true;
        final Context context = getApplicationContext();
        String suggestionId = getSuggestionId();
        if (suggestionId != null)
            TapsellRequestBuilder.queueSuggestionState(context, suggestionId, BaseAdSuggestion.STATE_DONE);
        ClientDoneAndDoingRecorder.recordDoneState(context);
        if (ad.getAd().getTracker() != null) {
            final CheckAppInstallationItem item = CheckAppInstallationItem.from(ad.getAd());
            DatabaseHelper.runOnDbAccessThread(new Runnable() {
                @Override
                public void run() {
                    TapsellDatabase.getInstance().addCheckAppInstallation(context, item);
                }
            });
        }
        if (ad.isRewardedAd() && suggestionId != null)
            TapsellRequestBuilder.queueRewardRequest(context, suggestionId);
        finishAd();
    }

    private String getSuggestionId() {
        return ad.getAd() == null || ad.getAd().getSuggestionId() == null ? null : ad.getAd().getSuggestionId().toString();
    }

    /**
     * Reports show-finished and closed once, then closes the player.
     */
    private void finishAd() {
        if (!finishReported) {
            finishReported = true;
            TapsellEventBus.getInstance().notifyOnAdShowFinished(getApplicationContext(), ad, completed);
            TapsellEventBus.getInstance().notifyAdClosed(getApplicationContext(), ad);
            TapsellEventBus.getInstance().removeZoneListenerAfterAdShowingWasCalled(ad.getZoneId());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (ad == null) {
            super.onBackPressed();
            return;
        }
        if (options.isBackDisabled())
            return;
        // Leaving a rewarded ad early loses the reward, so the dialog asks first.
        if (options.isShowDialog() && ad.isRewardedAd() && !completed) {
            videoView.pause();
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        finishAd();
                    else
                        videoView.start();
                }
            };
            new AlertDialog.Builder(this)
                    .setMessage(Strings.rewardedExitDialogMessage)
                    .setPositiveButton(Strings.rewardedExitDialogExitButton, listener)
                    .setNegativeButton(Strings.rewardedExitDialogResumeButton, listener)
                    .setCancelable(false)
                    .create().show();
            return;
        }
        finishAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && !completed)
            videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system drops the immersive flags when the window loses focus.
        if (hasFocus && ad != null)
            applyImmersiveMode();
    }

    private void applyImmersiveMode() {
        if (!options.isImmersiveMode())
            return;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
