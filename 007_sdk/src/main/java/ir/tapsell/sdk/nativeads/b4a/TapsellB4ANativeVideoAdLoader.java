/*
 * Loads native video ads by zone, keeps each returned suggestion in a static map keyed by its id,
 * and later binds one to title, description, icon, call-to-action and video views that the caller
 * supplies. requestNativeVideoAd must run first. Its listener receives the id that
 * fillNativeVideoAd takes, and fillNativeVideoAd builds a loader whose fillAd posts all view work
 * to the main thread. Whether a reference view is on screen is checked on each scroll change of
 * its window, and that check starts and pauses the video automatically. The video plays in a
 * custom player on API 14 and up and in a VideoView below that. The holder's shown, clicked and
 * closed flags and the creative's VAST tracking flags are shared state that keep the filled,
 * doing, done and quartile reports from being sent twice.
 */
package ir.tapsell.sdk.nativeads.b4a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import ir.tapsell.sdk.NoProguardB4A;
import ir.tapsell.sdk.image.ImageLoader;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;
import ir.tapsell.sdk.network.remotemodels.submodels.ProgressTracker;
import ir.tapsell.sdk.network.remotemodels.submodels.VastTrackingData;
import ir.tapsell.sdk.networkcacheutils.ImageLoadOptions;
import ir.tapsell.sdk.nativeads.SuggestionAdHolder;
import ir.tapsell.sdk.nativeads.SuggestionListener;
import ir.tapsell.sdk.nativeads.SupportVideoDialogFragment;
import ir.tapsell.sdk.nativeads.TapsellNativeManager;
import ir.tapsell.sdk.nativeads.VideoAdOptions;
import ir.tapsell.sdk.nativeads.VideoDialogFragment;
import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayer;
import ir.tapsell.sdk.nativeads.views.videoplayer.VideoContainer;
import ir.tapsell.sdk.nativeads.views.videoplayer.VideoPlayerCallback;
import ir.tapsell.sdk.report.DoneSuggestion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one filled ad: it owns that ad's player and playback flags, while the
 * holder it receives carries the report flags that also live in the static cache.
 */
public class TapsellB4ANativeVideoAdLoader implements NoProguardB4A {

    /**
     * Created in fillAd only when a video frame is given; it stays null otherwise, and then
     * loadVideoPlayerInVideoContainer returns early.
     */
    private VideoContainer videoContainer;
    private final Context context;
    private final SuggestionAdHolder adWrapper;
    private final ImageLoader imageLoader;
    /**
     * Chosen in fillAd from adLabel, ctaContainer or title, in that order; whether it is on screen
     * decides automatic start and pause.
     */
    private View referenceView = null;
    /**
     * Holds either a TapsellNativeVideoPlayer or a VideoView, depending on API level; every player
     * helper checks the type before casting and does nothing while this is null.
     */
    private View videoPlayer;
    private final boolean fullScreenOnClick;
    private final boolean autoStartVideo;
    /**
     * True only after a scroll paused the video because it left the screen. A pause by tap leaves
     * it false, so scrolling back never resumes a video the user paused.
     */
    private boolean paused = false;
    /**
     * Set when playback was started automatically, by fillAd or by a scroll. Once it is true,
     * coming back on screen resumes only a video that was paused automatically.
     */
    private boolean videoStarted = false;
    private boolean shownOnce = false;
    /**
     * Duration taken from the prepare or progress callbacks; it stays null until then, and
     * getVideoPlayerDuration falls back to a fixed value.
     */
    private Integer videoDuration = null;
    /**
     * Shared by all loaders and bound to the main looper, so the view work that fillAd posts runs
     * on the UI thread whatever thread calls fillAd.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Holds each requested ad by its suggestion id from requestNativeVideoAd until
     * fillNativeVideoAd runs. The entry is removed after filling, so an id can be filled only
     * once; a second fill finds no holder and fills nothing.
     */
    public static final Map<String, SuggestionAdHolder> cachedAds = Collections.synchronizedMap(new HashMap<String, SuggestionAdHolder>());

    /**
     * extraOptions is read at once, so it must not be null; context and holder are kept as given,
     * and each loader gets its own ImageLoader.
     */
    public TapsellB4ANativeVideoAdLoader(Context context, SuggestionAdHolder adWrapper,
                                         VideoAdOptions extraOptions) {
        autoStartVideo = extraOptions.isAutoStartVideo();
        fullScreenOnClick = extraOptions.isFullScreenOnClick();
        this.adWrapper = adWrapper;
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Screen size in pixels, read by onScreen the first time it is needed and then reused; zero
     * means it has not been read yet.
     */
    private int screenW = 0;
    private int screenH = 0;

    /**
     * Tells whether any part of the view can lie inside the screen. The view must be shown, its
     * right and bottom edges must not be left of or above the origin, and its left and top edges
     * must not pass the screen size. Example: at x = -50 with width 40 the right edge is -10, so
     * the view is off screen; at x = -30 the right edge is 10 and the checks go on.
     */
    private boolean onScreen(View view) {
        if (!view.isShown())
            return false;
        int[] location = new int[] {-1, -1};
        view.getLocationOnScreen(location);
        if (location[0] + view.getWidth() < 0) {
            return false;
        }

        if (location[1] + view.getHeight() < 0) {
            return false;
        }

        // Read once. A null context leaves the size at zero and reports the view as not visible.
        if (screenW == 0 || screenH == 0) {
            if (context == null)
                return false;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The Point-based getSize is used from API 14; older devices use the separate width
            // and height getters.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                screenW = size.x;
                screenH = size.y;
            } else {
                screenW = display.getWidth();  // deprecated
                screenH = display.getHeight();  // deprecated
            }

        }

        // Example: on a 1080 x 1920 screen, a view whose top is at 2000 lies below the screen and
        // gets false.
        return location[0] <= screenW && location[1] <= screenH;
    }

    /**
     * Sends the filled report at once on the caller's thread, then posts the view binding to the
     * main thread. The null checks and exceptions in the posted block run on the main thread after
     * fillAd has returned, so the caller cannot catch them.
     */
    public void fillAd(

            final TextView title,
            final TextView description,
            final ViewGroup videoFrame,
            final ImageView imageView,
            final TextView ctaButton,
            final TextView adLabel,
            final ViewGroup ctaContainer) {

        // The holder's shown flag sends the filled report once per holder, even if fillAd runs
        // again with the same holder.
        if (adWrapper != null && adWrapper.getSuggestion() != null && !adWrapper.getShown()) {
            adWrapper.setShown(true);
            adWrapper.getSuggestion().reportAdIsFilled(context);
        }
        handler.post(new Runnable() {
            public void run() {
                if (adWrapper == null || adWrapper.getSuggestion() == null)
                    throw new IllegalArgumentException("Null ad passed to show as native video.");
                if (title == null)
                    throw new IllegalArgumentException("Video ad must contain a Label as title.");

                // Label first, then the container, then the title. The title was just required to
                // be non-null, so a reference view always exists.
                if (adLabel != null)
                    referenceView = adLabel; // reference view is used to determine whether the ad is visible on the screen or not
                else
                    if (ctaContainer != null)
                        referenceView = ctaContainer;
                    else
                        referenceView = title;

                // Listens on the root view's tree, so any scroll in the window re-checks
                // visibility, while the reference view is in the window: it is removed when the
                // view leaves and added again when it comes back.
                final ViewTreeObserver.OnScrollChangedListener scrollListener =
                        new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                // Automatic start happens only when autoStartVideo is set, but
                                // pausing when off screen happens either way.
                                if (referenceView != null && onScreen(referenceView)) {
                                    if (autoStartVideo) {
                                        if (!videoStarted) { // when video was not started before
                                            videoStarted = true;
                                            startVideoPlayer();
                                        } else { // when video was started but not visible
                                            if (paused) { // when such pause action was done automatically (not by user)
                                                paused = false;
                                                startVideoPlayer();
                                            }
                                        }
                                    }
                                } else {
                                    // Only a playing video is paused and flagged, so a video the
                                    // user already paused stays unflagged.
                                    if (isPlayingVideo()) {
                                        pauseVideoPlayer();
                                        paused = true;
                                    }
                                }
                            }
                        };
                // Registered right away so scrolls are tracked even when the view is already
                // attached and never attaches again.
                referenceView.getRootView().getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                referenceView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Removing before adding keeps a single registration when the view is
                        // attached again.
                        v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                        v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    }
                });

                // The label text is fixed here and replaces whatever the caller set.
                if (adLabel != null) {
                    adLabel.setVisibility(View.VISIBLE);
                    adLabel.setText("آگهی");
                }

                // Shared by the button or the container. The first click sends the third-party
                // trackers and the done report with the fixed values 100 and 2, then marks the
                // holder closed so these are not sent again. Every click opens the call-to-action
                // URL.
                View.OnClickListener onClickListener =
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (adWrapper.getSuggestion() != null) {
                                    if (!adWrapper.getClosed()) {
                                        if (adWrapper.getSuggestion().getCreative() != null && adWrapper.getSuggestion().getCreative().getThirdPartyTrackingUrls() != null) {
                                            for (int i = 0; i < adWrapper.getSuggestion().getCreative().getThirdPartyTrackingUrls().size(); i++) {
                                                WebServices.callUrl(context, adWrapper.getSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
                                            }
                                        }
                                        // onAdWasDone also sets closed, so whichever comes first,
                                        // a click or video completion, sends the done reports and
                                        // the other skips them.
                                        adWrapper.setClosed(true);
                                        if (adWrapper.getSuggestion() != null && adWrapper.getSuggestion().getSuggestionId() != null && adWrapper.getSuggestion().getCallToActionId() != null)
                                            WebServices.sendTrackerReport(context,
                                                    DoneSuggestion.create(adWrapper.getSuggestion(),
                                                            100, 2), null
                                            );
                                        adWrapper.getSuggestion().reportAdIsDone(context, null);
                                    }

                                    // Opened on every click, not only the first; the creative must
                                    // be non-null at this point.
                                    String url = adWrapper.getSuggestion().getCreative().getCallToActionUrl();

                                    // ACTION_VIEW lets the system pick an app that handles the
                                    // URL's scheme.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    context.startActivity(i);
                                }
                            }
                        };

                // A button takes precedence: when one is given, only it gets the listener and the
                // container is not made clickable. With neither, binding fails.
                if (ctaButton == null) {
                    if (ctaContainer == null)
                        throw new IllegalArgumentException("Video ad view must contain a TextView/Button as call-to-action button or a Panel as ad container for handling clicks.");
                    // if user needs the whole ad panel to be clickable
                    ctaContainer.setOnClickListener(onClickListener);
                } else {
                    ctaButton.setText(adWrapper.getSuggestion().getCreative().getCallToActionText());
                    // if user needs the cta button to be clickable
                    ctaButton.setOnClickListener(onClickListener);
                }
                title.setText(adWrapper.getSuggestion().getTitle());
                // The icon is optional; a null image view skips loading.
                if (imageView != null) {
                    imageLoader.load(adWrapper.getSuggestion().getIconUrl(), imageView, null, null, new ImageLoadOptions());
                }
                // Without a video frame no player is created, and the player helpers then have no
                // player to act on.
                if (videoFrame != null) {

                    videoContainer = new VideoContainer(context);

                    videoFrame.addView(videoContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Order matters: the container must be attached first, because loading returns
                    // early without it, and the source and callbacks need the player that loading
                    // creates.
                    loadVideoPlayerInVideoContainer();
                    setVideoPlayerVideoURI(Uri.parse(adWrapper.getSuggestion().getCreative().getVideoUrl()));
                    setVideoOnClickAndCompletion();

                    // Starts at once only if the view is visible now and auto start is on.
                    // Otherwise videoStarted stays false, and the first scroll that brings the
                    // view on screen starts the video.
                    if (referenceView != null && onScreen(referenceView) && autoStartVideo) {
                        videoStarted = true;
                        startVideoPlayer();
                    } else {
                        videoStarted = false;
                    }


                }

                // The description is parsed as HTML, so markup in it is rendered rather than shown
                // as raw text.
                if (description != null)
                    description.setText(Html.fromHtml(adWrapper.getSuggestion().getDescription()));


            }
        });
    }


    /**
     * Wires playback events for whichever player type loadVideoPlayerInVideoContainer created; it
     * does nothing before a player exists.
     */
    private void setVideoOnClickAndCompletion() {
        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer) {
                ((TapsellNativeVideoPlayer) videoPlayer).setCallback(new VideoPlayerCallback() {
                    @Override
                    public void onStart(TapsellNativeVideoPlayer player) {

                    }

                    @Override
                    public void onPrepared(TapsellNativeVideoPlayer player) {
                        // The stored duration later becomes the duration in the done report.
                        videoDuration = player.getDuration();
                    }

                    @Override
                    public void onPause(TapsellNativeVideoPlayer player) {
                    }

                    @Override
                    public void onResume(TapsellNativeVideoPlayer player) {
                    }

                    @Override
                    public void onProgress(TapsellNativeVideoPlayer player, int progress) {
                        // progress is treated as a percent of the video: it is compared with 25,
                        // 50 and 75 and scaled by the duration below.
                        videoDuration = player.getDuration();
                        if (adWrapper.getSuggestion() != null && adWrapper.getSuggestion().getCreative() != null && adWrapper.getSuggestion().getCreative().getVastTrackingData() != null) {
                            VastTrackingData tracking = adWrapper.getSuggestion().getCreative().getVastTrackingData();
                            // The thresholds are not exclusive. A single callback at progress 80
                            // with nothing reported yet sends the start, first quartile, midpoint
                            // and third quartile reports together. Once a flag is set, that report
                            // is not sent again, but a flag is set only when its URL list is
                            // non-empty.
                            if (progress >= 0) {  // on start video
                                if (!tracking.isStartTrackerReported() && tracking.getStartTrackerUrls() != null && tracking.getStartTrackerUrls().size() > 0) {
                                    sendStartVastReports(tracking.getStartTrackerUrls());
                                    adWrapper.getSuggestion().getCreative().getVastTrackingData().setStartTrackerReported(true);
                                }
                            }
                            if (progress >= 25) {  // on first quartile
                                if (!tracking.isFirstQuartileTrackerReported() && tracking.getFirstQuartileTrackerUrls() != null && tracking.getFirstQuartileTrackerUrls().size() > 0) {
                                    sendFirstQuartileVastReports(tracking.getFirstQuartileTrackerUrls());
                                    adWrapper.getSuggestion().getCreative().getVastTrackingData().setFirstQuartileTrackerReported(true);
                                }
                            }
                            if (progress >= 50) {  // on midpoint
                                if (!tracking.isMidpointTrackerReported() && tracking.getMidpointTrackerUrls() != null && tracking.getMidpointTrackerUrls().size() > 0) {
                                    sendMidpointVastReports(tracking.getMidpointTrackerUrls());
                                    adWrapper.getSuggestion().getCreative().getVastTrackingData().setMidpointTrackerReported(true);
                                }
                            }
                            if (progress >= 75) {  // on third quartile
                                if (!tracking.isThirdQuartileTrackerReported() && tracking.getThirdQuartileTrackerUrls() != null && tracking.getThirdQuartileTrackerUrls().size() > 0) {
                                    sendThirdQuartileVastReports(tracking.getThirdQuartileTrackerUrls());
                                    adWrapper.getSuggestion().getCreative().getVastTrackingData().setThirdQuartileTrackerReported(true);
                                }
                            }
                            // Elapsed time in milliseconds. Example: progress 40 of a 30000 ms
                            // video gives 12000.
                            int progressTimeMiliSeconds = (progress * player.getDuration() / 100);
                            if (tracking.getProgressTrackingUrls() != null && tracking.getProgressTrackingUrls().size() > 0) {
                                String TIME_WITH_MILLIS_OFFSET = "[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}"; //00:00:22.000
                                String TIME_OFFSET = "[0-9]{2}:[0-9]{2}:[0-9]{2}"; //00:00:22
                                String PERCENT_OFFSET = "[0-9]+%"; //12%
                                // Removing through the iterator drops each tracker from the
                                // creative's own list once it is sent, so it fires only once.
                                // Offsets that match none of the patterns stay in the list and
                                // never fire.
                                for (Iterator<ProgressTracker> it = tracking.getProgressTrackingUrls().iterator(); it.hasNext(); ) {
                                    ProgressTracker progressTracker = it.next();
                                    if (progressTracker != null && progressTracker.getOffset() != null) {
                                        // Checked before the plain time pattern, because only this
                                        // form carries a fraction after the seconds.
                                        if (progressTracker.getOffset().matches(TIME_WITH_MILLIS_OFFSET)) {
                                            String[] splitStr = progressTracker.getOffset().split("\\.");
                                            String[] splitTime = splitStr[0].split(":");
                                            int miliSecond = Integer.parseInt(splitStr[1]);
                                            int second = Integer.parseInt(splitTime[2]);
                                            int minute = Integer.parseInt(splitTime[1]);
                                            int hour = Integer.parseInt(splitTime[0]);
                                            // Example: offset 00:00:10.500 is 10500 ms, so it
                                            // fires at 12000 ms elapsed. Time offsets need the
                                            // elapsed time to be strictly greater, while percent
                                            // offsets also fire at equal progress.
                                            if (progressTimeMiliSeconds > miliSecond + second * 1000 + minute * 60000 + hour * 3600000) {
                                                sendProgressVastReports(progressTracker.getUrl());
                                                it.remove();
                                            }
                                        } else if (progressTracker.getOffset().matches(TIME_OFFSET)) {
                                            String[] splitTime = progressTracker.getOffset().split(":");
                                            int second = Integer.parseInt(splitTime[2]);
                                            int minute = Integer.parseInt(splitTime[1]);
                                            int hour = Integer.parseInt(splitTime[0]);
                                            if (progressTimeMiliSeconds > second * 1000 + minute * 60000 + hour * 3600000) {
                                                sendProgressVastReports(progressTracker.getUrl());
                                                it.remove();
                                            }
                                        } else if (progressTracker.getOffset().matches(PERCENT_OFFSET)) {
                                            // Example: offset 12% fires once progress reaches 12.
                                            int percent = Integer.parseInt(progressTracker.getOffset().replace("%", ""));
                                            if (progress >= percent) {
                                                sendProgressVastReports(progressTracker.getUrl());
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(TapsellNativeVideoPlayer player, Exception e) {

                    }

                    // For the custom player, completion is the path that sends the complete and
                    // done reports, through onAdWasDone.
                    @Override
                    public void onComplete(TapsellNativeVideoPlayer player) {
                        paused = false;
                        shownOnce = true;
                        onAdWasDone();
                    }

                    // A tap on a playing video opens full screen or pauses, depending on
                    // fullScreenOnClick. A tap on a stopped video starts it and counts as a
                    // replay.
                    @Override
                    public void onClick(TapsellNativeVideoPlayer player) {
                        if (isPlayingVideo()) {
                            if (fullScreenOnClick) {// open a full-screen dialog when video is clicked
                                // The framework fragment manager is used for an Activity above API
                                // 11, and the support manager for a FragmentActivity. With
                                // neither, nothing is paused or shown.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && context instanceof Activity) {
                                    pauseVideoPlayer();
                                    VideoDialogFragment
                                            .newInstance(adWrapper.getSuggestion())
                                            .show(((Activity) context).getFragmentManager(), "fullScreenVideoDialog"); // a new full-screen dialogue is shown

                                } else if (context instanceof FragmentActivity) {
                                    pauseVideoPlayer();
                                    SupportVideoDialogFragment
                                            .newInstance(adWrapper.getSuggestion())
                                            .show(((FragmentActivity) context).getSupportFragmentManager(), "fullScreenVideoDialog");
                                }

                                // The fullscreen trackers are sent on this path whichever dialog
                                // branch ran, and on each such tap, since no flag records them.
                                if (adWrapper != null && adWrapper.getSuggestion() != null && adWrapper.getSuggestion().getCreative() != null && adWrapper.getSuggestion().getCreative().getVastTrackingData() != null) {
                                    VastTrackingData tracking = adWrapper.getSuggestion().getCreative().getVastTrackingData();
                                    if (tracking.getFullscreenTrackerUrls() != null && tracking.getFullscreenTrackerUrls().size() > 0) {
                                            sendFullscreenVastReports(tracking.getFullscreenTrackerUrls());
                                    }
                                }
                            } else {
                                pauseVideoPlayer(); // pause the video
                            }
                        } else {
                            startVideoPlayer();

                            // The replay trackers are sent on each tap that starts the video,
                            // including the first start by tap.
                            if (adWrapper != null && adWrapper.getSuggestion() != null && adWrapper.getSuggestion().getCreative() != null && adWrapper.getSuggestion().getCreative().getVastTrackingData() != null) {
                                VastTrackingData tracking = adWrapper.getSuggestion().getCreative().getVastTrackingData();
                                if (tracking.getReplayTrackerUrls() != null && tracking.getReplayTrackerUrls().size() > 0) {
                                    sendReplayVastReports(tracking.getReplayTrackerUrls());
                                }
                            }
                        }
                    }
                });
            } else if (videoPlayer instanceof VideoView) {
                ((VideoView) videoPlayer).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // For the VideoView, completion only updates the playback flags.
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        paused = false;
                        shownOnce = true;
                    }
                });
                ((VideoView) videoPlayer).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoDuration = mp.getDuration();
                    }
                });
                // A plain VideoView gets no click callback here, so taps are detected from raw
                // touch events.
                videoPlayer.setOnTouchListener(new View.OnTouchListener() {

                    // Tap tolerance in raw touch coordinates; a larger move on either axis is not
                    // a tap.
                    private int touchSlop = 200;
                    private float downX;
                    private float downY;

                    // Example: down at (10, 10) and up at (150, 300) moves 290 on y, which is
                    // above 200, so it is not a tap.
                    private boolean isTap(float downX2, float upX2, float downY2, float upY2) {
                        float deltaX = Math.abs(downX2 - upX2);
                        float deltaY = Math.abs(downY2 - upY2);

                        if (deltaX > touchSlop || deltaY > touchSlop) {
                            return false;
                        }

                        return true;
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                // Consuming the down event lets the view receive the matching up
                                // event.
                                return true;
                            case MotionEvent.ACTION_UP:
                                float upX = event.getX();
                                float upY = event.getY();

                                if (isTap(downX, upX, downY, upY)) {
                                    // In this branch a tap on a playing video always opens full
                                    // screen. fullScreenOnClick is not read here and no trackers
                                    // are sent.
                                    if (isPlayingVideo()) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && context instanceof Activity) {
                                            pauseVideoPlayer();
                                            VideoDialogFragment
                                                    .newInstance(adWrapper.getSuggestion())
                                                    .show(((Activity) context).getFragmentManager(), "fullScreenVideoDialog"); // a new full-screen dialogue is shown
                                            return true;
                                        } else if (context instanceof FragmentActivity) {
                                            pauseVideoPlayer();
                                            SupportVideoDialogFragment
                                                    .newInstance(adWrapper.getSuggestion())
                                                    .show(((FragmentActivity) context).getSupportFragmentManager(),
                                                            "fullScreenVideoDialog");
                                            return true;
                                        }
                                    } else {
                                        startVideoPlayer();
                                        return true;
                                    }
                                }

                        }

                        // Moves, cancels and taps not handled above are not consumed. That
                        // includes a tap on a playing video when the context is neither activity
                        // type.
                        return false;
                    }
                });
            }
        }
    }


    /**
     * False when no player exists or its type is neither known kind.
     */
    private boolean isPlayingVideo() {
        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer) {
                return ((TapsellNativeVideoPlayer) videoPlayer).isPlaying();
            } else if (videoPlayer instanceof VideoView) {
                return ((VideoView) videoPlayer).isPlaying();
            }
        }

        return false;
    }

    /**
     * The holder's clicked flag gates the doing report, so only the first start sends it, whether
     * automatic or by tap. The player is then started if it exists.
     */
    private void startVideoPlayer() {
        if (adWrapper != null && !adWrapper.getClicked() && adWrapper.getSuggestion() != null && adWrapper.getSuggestion().getSuggestionId() != null) {
            adWrapper.setClicked(true);
            if (adWrapper.getSuggestion() != null)
                adWrapper.getSuggestion().reportAdIsDoing(context);
        }
        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer) {
                ((TapsellNativeVideoPlayer) videoPlayer).start();
            } else if (videoPlayer instanceof VideoView) {
                ((VideoView) videoPlayer).start();
            }
        }
    }

    /**
     * Returns 35 until a prepare or progress callback has stored the real duration.
     */
    private int getVideoPlayerDuration() {
        if (videoDuration == null)
            return 35;
        return videoDuration;
    }

    private void pauseVideoPlayer() {
        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer) {
                ((TapsellNativeVideoPlayer) videoPlayer).pause();
            } else if (videoPlayer instanceof VideoView) {
                ((VideoView) videoPlayer).pause();
            }
        }
    }

    /**
     * The source must be set after the player exists; before that this call has no effect.
     */
    private void setVideoPlayerVideoURI(Uri videoUri) {
        if (videoPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoPlayer instanceof TapsellNativeVideoPlayer) {
                ((TapsellNativeVideoPlayer) videoPlayer).setSource(videoUri);
            } else if (videoPlayer instanceof VideoView) {
                ((VideoView) videoPlayer).setVideoURI(videoUri);
            }

        }
    }

    /**
     * API 14 and up gets the custom player, which needs initPlayer before use; older devices get a
     * VideoView. Either one fills the container and is centered.
     */
    private void loadVideoPlayerInVideoContainer() {
        if (context == null || videoContainer == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            videoPlayer = new TapsellNativeVideoPlayer(context);
            ((TapsellNativeVideoPlayer) videoPlayer).initPlayer();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            videoContainer.addView(videoPlayer, params);

        } else {
            videoPlayer = new VideoView(context);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            videoContainer.addView(videoPlayer, params);
        }
    }

    /**
     * Calls each URL in list order with the application context; a null list sends nothing.
     */
    private void sendStartVastReports(List<String> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WebServices.callUrl(context.getApplicationContext(), list.get(i));
            }
        }
    }

    /**
     * Same loop, used once per creative for the first-quartile URLs.
     */
    private void sendFirstQuartileVastReports(List<String> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WebServices.callUrl(context.getApplicationContext(), list.get(i));
            }
        }
    }

    /**
     * Same loop, used once per creative for the third-quartile URLs.
     */
    private void sendThirdQuartileVastReports(List<String> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WebServices.callUrl(context.getApplicationContext(), list.get(i));
            }
        }
    }

    /**
     * Same loop, used once per creative for the midpoint URLs.
     */
    private void sendMidpointVastReports(List<String> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WebServices.callUrl(context.getApplicationContext(), list.get(i));
            }
        }
    }

    /**
     * Same loop, called only from onAdWasDone for the complete URLs.
     */
    private void sendCompleteVastReports(List<String> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WebServices.callUrl(context.getApplicationContext(), list.get(i));
            }
        }
    }

    /**
     * Same loop, called on each tap that starts a stopped custom player.
     */
    private void sendReplayVastReports(List<String> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WebServices.callUrl(context.getApplicationContext(), list.get(i));
            }
        }
    }

    /**
     * Same loop, called on each tap that opens full screen from the custom player.
     */
    private void sendFullscreenVastReports(List<String> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                WebServices.callUrl(context.getApplicationContext(), list.get(i));
            }
        }
    }

    /**
     * Sends a single progress tracker URL and skips a null one; the caller removes that tracker
     * either way.
     */
    private void sendProgressVastReports(String url) {
        if (url != null) {
            WebServices.callUrl(context.getApplicationContext(), url);
        }
    }

    /**
     * Sends the complete trackers once per creative. Then, if the holder is not closed yet, it
     * closes it and sends the done report with the player's duration. The closed flag is shared
     * with the call-to-action click.
     */
    private void onAdWasDone() {
        if (adWrapper != null && adWrapper.getSuggestion() != null && adWrapper.getSuggestion().getCreative() != null && adWrapper.getSuggestion().getCreative().getVastTrackingData() != null) { // vast complete viewing
            VastTrackingData tracking = adWrapper.getSuggestion().getCreative().getVastTrackingData();
            if (!tracking.isCompleteTrackerReported()) {
                if (tracking.getCompleteTrackerUrls() != null && tracking.getCompleteTrackerUrls().size() > 0) {
                    sendCompleteVastReports(tracking.getCompleteTrackerUrls());
                    adWrapper.getSuggestion().getCreative().getVastTrackingData().setCompleteTrackerReported(true);
                }
            }
        }
        if(adWrapper != null && !adWrapper.getClosed() && adWrapper.getSuggestion() != null) {

            adWrapper.setClosed(true);
            if (adWrapper.getSuggestion() != null) {
                // The tracker report needs both ids, but reportAdIsDone is sent either way.
                if (adWrapper.getSuggestion().getSuggestionId() != null && adWrapper.getSuggestion().getCallToActionId() != null)
                    WebServices.sendTrackerReport(context,
                            DoneSuggestion.create(adWrapper.getSuggestion(),
                                    100, getVideoPlayerDuration()), null
                    );
                adWrapper.getSuggestion().reportAdIsDone(context, null);
            }
        }
    }


    /**
     * Prepare an ad to be loaded through Tapsell API.
     *
     * @param context  context for requesting the http
     * @param listener callback for the request result
     */
    public static void requestNativeVideoAd(final Context context, String zoneId, final TapsellB4ANativeVideoAdLoadListener listener) {

        // Each suggestion that arrives gets a new holder, cached under its id string before the
        // listener hears that id, so a fill started from the listener finds it.
        TapsellNativeManager.getNativeVideoAd(context, zoneId, new SuggestionListener() {
            @Override
            public void onSuggestionReady(NativeVideoAdSuggestion suggestion) {
                SuggestionAdHolder adWrapper = new SuggestionAdHolder();
                adWrapper.setSuggestion(suggestion);
                // A repeated id replaces the holder stored earlier.
                cachedAds.put(suggestion.getSuggestionId().toString(), adWrapper);
                listener.onRequestFilled(suggestion.getSuggestionId().toString());
            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onError(errorMessage);
            }

            // A close from the manager is passed on as no ad being available.
            @Override
            public void onClose() {
                listener.onNoAdAvailable();
            }

            @Override
            public void onNoNetwork() {
                listener.onNoNetwork();
            }
        });
    }

    /**
     * Fill a layout with the ad.
     *
     * @param context context for requesting the http
     */

    public static void fillNativeVideoAd(Context context,
                                         String adId,
                                         boolean autoStartVideo, // auto play when visible

                                         boolean fullScreenOnClick, // play video in full screen dialog when user clicks on the video


                                         TextView title,

                                         final TextView description,

                                         ViewGroup videoFrame,

                                         ImageView imageView,

                                         TextView ctaButton,
                                         TextView adLabel, // "Sponsored" label

                                         ViewGroup ctaContainer) { // can be null, if user sets ctaButton non-null
        // The two flags are wrapped in options because the constructor reads them from there.
        VideoAdOptions extraOptions = new VideoAdOptions();
        extraOptions.setAutoStartVideo(autoStartVideo);
        extraOptions.setFullScreenOnClick(fullScreenOnClick);

        Logger.LogDebug("fill native ad, video container class: " + (videoFrame == null ? "null" : videoFrame.getClass()));
        // An unknown or already filled id yields a null holder: logged, nothing is filled.
        if (cachedAds.get(adId) == null) {
            Logger.LogError("No native video ad with id " + adId + " to fill");
            return;
        }
        // The holder is read again from the map and handed to the loader, which keeps its own
        // reference.
        TapsellB4ANativeVideoAdLoader adLoader = new TapsellB4ANativeVideoAdLoader(context, cachedAds.get(adId), extraOptions);
        adLoader.fillAd(title, description, videoFrame, imageView, ctaButton, adLabel, ctaContainer);
        // Removal happens before the posted binding runs; the binding uses the loader's reference,
        // not the map.
        cachedAds.remove(adId);
    }

}
