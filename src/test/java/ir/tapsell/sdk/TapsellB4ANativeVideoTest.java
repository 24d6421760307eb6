/*
 * Checks the B4A native video flow against the test ad server, from the request to the reports.
 * setUp initializes the SDK and attaches a LinearLayout of plain views. request asks
 * TapsellB4ANativeVideoAdLoader for a zone and takes the answer from the B4ALoadRecorder. fill
 * binds that answer to the views and takes the player out of the video frame. playUntil and
 * playToTheEnd move the shadowed VideoView and the main looper clock together, so the SDK's own
 * tracker and state code runs as it would during playback. The tests then count hits on the
 * server's VAST tracker paths and read the states reported for the ad id.
 */
package ir.tapsell.sdk;

import static ir.tapsell.sdk.SdkTestSupport.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import adserver.AdServer;
import ir.tapsell.sdk.nativeads.NativeVideoDialog;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeVideoAdLoader;
import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayer;
import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;
import ir.tapsell.sdk.views.CustomVideoView;

import java.time.Duration;
import java.util.List;

/**
 * A B4A app's native video: requested through TapsellB4ANativeVideoAdLoader, filled into plain
 * views, played in place (Robolectric's media player plays a 4 s video) and full screen, with its
 * VAST trackers and state reports.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellB4ANativeVideoTest {
    /**
     * Tracker names a single full play must hit exactly once each. The replay test checks they are
     * still at one after a second play, so a replay must not fire any of them again.
     */
    private static final String[] VAST = {"start", "first-quartile", "midpoint", "third-quartile",
            "progress-1s", "progress-2.5s", "progress-90", "complete"};
    /**
     * Collects the loader's answers. request takes the next one, which is the ad id on a fill and
     * "noAd" for an empty zone, as the last test shows.
     */
    private final B4ALoadRecorder loads = new B4ALoadRecorder();
    private AdServer server;
    private Activity activity;
    private TextView title, description, callToAction, label;
    private ImageView image;
    private FrameLayout videoFrame;
    private LinearLayout adView;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
        // Initializing here stores the app key before any test sends its first request.
        // TapsellB4ASetupTest checks that this call stores the key.
        TapsellB4A.initialize(activity, "b4a-app-key", "xor-key");
        adView = new LinearLayout(activity);
        // The views go into adView in this order, each at 40x20 px through add. fill takes them by
        // reference, so their order only shapes the layout.
        title = add(new TextView(activity));
        description = add(new TextView(activity));
        videoFrame = add(new FrameLayout(activity));
        image = add(new ImageView(activity));
        callToAction = add(new TextView(activity));
        label = add(new TextView(activity));
        // Attaching adView to the window is what the scrolling test depends on when it removes
        // adView and adds it back.
        activity.setContentView(adView);
        // Called after initialize, so work that initialize put on that thread is finished before a
        // test starts.
        SdkTestSupport.drainDbThread();
    }

    private <V extends android.view.View> V add(V view) {
        // Fixed pixel layout params, so every view has a size the visibility checks can see.
        adView.addView(view, new LinearLayout.LayoutParams(40, 20));
        return view;
    }

    private String request(String zoneId) {
        // The answer arrives through loads rather than as a return value. next() reads the answer
        // this request produced.
        TapsellB4ANativeVideoAdLoader.requestNativeVideoAd(activity, zoneId, loads);
        return loads.next();
    }

    private TapsellNativeVideoPlayer fill(String adId) {
        TapsellB4ANativeVideoAdLoader.fillNativeVideoAd(activity, adId, true, true, title, description, videoFrame,
                image, callToAction, label, null);
        // Fill work is posted to the main thread. Idling the looper runs it before the player is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The loader nests a FrameLayout inside videoFrame and puts the player as that frame's
        // first child. If that nesting changes, this cast throws a ClassCastException.
        TapsellNativeVideoPlayer player = (TapsellNativeVideoPlayer) ((FrameLayout) videoFrame.getChildAt(0)).getChildAt(0);
        return player;
    }

    /**
     * Robolectric's VideoView plays nothing: this plays a 4 s video through it as the media player
     * would (prepared, the position moving on with the clock, completed).
     */
    private void playUntil(TapsellNativeVideoPlayer player, int endMillis) {
        ShadowVideoView video = shadowOf(player);
        // A duration of 0 means the player is not prepared yet. The first call sets 4000 ms and
        // fires onPrepared. Later calls skip this step, so a replay keeps the same duration.
        if (player.getDuration() == 0) {
            video.setDuration(4000);
            video.getOnPreparedListener().onPrepared(null);
        }
        // Steps 250 ms at a time from the current position. For example, from 0 with endMillis
        // 1000 it seeks to 250, 500, 750 and 1000, advancing the looper 250 ms after each, so
        // time-driven checks see a position that matches the clock.
        for (int t = player.getCurrentPosition() + 250; t <= endMillis; t += 250) {
            player.seekTo(t);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private void playToTheEnd(TapsellNativeVideoPlayer player) {
        playUntil(player, 4000);
        // After the position reaches 4000, the player is stopped and rewound. Completion is then
        // fired by hand, and idle runs whatever completion posts.
        player.stopPlayback();
        player.seekTo(0);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int fired(String tracker) {
        // Counts the requests the server recorded on the native-video VAST path for this tracker
        // name.
        return server.requests("/trackers/vast/native-video/" + tracker).size();
    }

    @Test
    public void nativeVideoIsFilledAndPlayedInPlaceWithItsTrackersAndDoneReport() {
        String adId = request("zone-native-video");
        TapsellNativeVideoPlayer player = fill(adId);
        assertEquals("Native video", title.getText().toString());
        assertEquals("A video the game plays in its own view", description.getText().toString());
        assertEquals("Watch more", callToAction.getText().toString());
        assertEquals("آگهی", label.getText().toString());
        // Filling alone starts playback in place, with no tap.
        assertTrue(player.isPlaying());

        playToTheEnd(player);
        // Trackers and state reports go out asynchronously, so the test waits for the last of
        // them. The three states are filled, doing and done.
        SdkTestSupport.await(() -> fired("complete") == 1 && states(adId).size() == 3
                && server.requests("/suggestions/tracker/done/").size() == 1);
        for (String tracker : VAST)
            assertEquals(tracker, 1, fired(tracker));
        assertEquals(List.of(BaseAdSuggestion.STATE_FILLED, BaseAdSuggestion.STATE_DOING, BaseAdSuggestion.STATE_DONE), states(adId));
        // The image loads on its own schedule, so it is awaited separately.
        SdkTestSupport.await(() -> image.getDrawable() != null);
    }

    @Test
    public void aReplayFiresOnlyTheReplayTrackersAndDoneStaysOnce() throws InterruptedException {
        String adId = request("zone-native-video");
        TapsellNativeVideoPlayer player = fill(adId);
        playToTheEnd(player);
        // A click after completion restarts playback in place. A click while the video plays opens
        // full screen instead, as the next test shows.
        player.performClick();
        assertTrue(player.isPlaying());
        playToTheEnd(player);
        SdkTestSupport.await(() -> fired("replay") == 1 && fired("complete") == 1);
        // The await passes as soon as the replay hits arrive. The pause gives any repeated tracker
        // or done report time to reach the server before the counts are read.
        Thread.sleep(300);
        for (String tracker : VAST)
            assertEquals(tracker, 1, fired(tracker));
        assertEquals(1, states(adId).stream().filter(s -> s == BaseAdSuggestion.STATE_DONE).count());
        assertEquals(1, server.requests("/suggestions/tracker/done/").size());
    }

    @Test
    public void aTapWhilePlayingOpensTheFullScreenPlayer() {
        String adId = request("zone-native-video");
        TapsellNativeVideoPlayer player = fill(adId);
        // Playing for 1 s first makes sure the click lands while the video is playing.
        playUntil(player, 1000);
        player.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening full screen pauses the in-place player.
        assertTrue(!player.isPlaying());
        // The full-screen player is a DialogFragment found by the tag "fullScreenVideoDialog".
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fullScreenVideoDialog");
        assertTrue(fragment.getDialog() instanceof NativeVideoDialog);
        android.app.Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        SdkTestSupport.await(() -> fired("fullscreen") == 1);

        CustomVideoView fullScreenVideo = SdkTestSupport.find(dialog.getWindow().getDecorView(), CustomVideoView.class);
        assertTrue(fullScreenVideo.isShown());
        // The shadowed full-screen view plays nothing, so it is prepared by hand the same way
        // playUntil prepares the in-place player.
        shadowOf(fullScreenVideo).setDuration(4000);
        shadowOf(fullScreenVideo).getOnPreparedListener().onPrepared(null);
        assertTrue(fullScreenVideo.isPlaying());
        // Completing the full-screen video closes its dialog.
        shadowOf(fullScreenVideo).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void scrollingPausesAndResumesTheVideoOnlyWhileItsViewsAreInTheWindow() {
        TapsellNativeVideoPlayer player = fill(request("zone-native-video"));
        ViewGroup content = (ViewGroup) adView.getParent();
        // After adView is detached from the window, a scroll leaves the video playing. Only
        // attached views that are not visible pause it.
        content.removeView(adView);
        SdkTestSupport.scrolled(activity.getWindow().getDecorView());
        assertTrue(player.isPlaying());

        content.addView(adView);
        // While adView is attached but invisible, a scroll pauses the video. Making it visible and
        // scrolling again resumes it.
        adView.setVisibility(View.INVISIBLE);
        SdkTestSupport.scrolled(activity.getWindow().getDecorView());
        assertFalse(player.isPlaying());
        adView.setVisibility(View.VISIBLE);
        SdkTestSupport.scrolled(activity.getWindow().getDecorView());
        assertTrue(player.isPlaying());
    }

    @Test
    public void unknownOrUsedAdIdsFillNothing() {
        String adId = request("zone-native-video");
        fill(adId);
        // The title is cleared so that any second fill would show up in the assertion below.
        title.setText("");
        // A second fill with the already used id, then one with an unknown id. Neither may write
        // into the views.
        TapsellB4ANativeVideoAdLoader.fillNativeVideoAd(activity, adId, true, true, title, description, videoFrame,
                image, callToAction, label, null);
        TapsellB4ANativeVideoAdLoader.fillNativeVideoAd(activity, "no-such-ad", true, true, title, description, videoFrame,
                image, callToAction, label, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", title.getText().toString());
        // One child means no second player frame was added to videoFrame.
        assertEquals(1, videoFrame.getChildCount());

        // An empty zone answers "noAd" instead of an ad id.
        assertEquals("noAd", request("zone-empty"));
    }
}
