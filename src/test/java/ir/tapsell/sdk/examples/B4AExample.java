/*
 * Plays the part of a B4A app against the test ad server and prints each step through ExampleHost.
 * It initializes the bridge and sets debug mode, user id, permission mode and bandwidth limits. It
 * then requests direct ads for three zones and fills a plain layout, first from native banner ads
 * and then from a native video ad. Last, it shows the cached direct ad in the SDK's player.
 * Callbacks store their answers in host.answers keyed by zone, and every later step waits on that
 * map before using the ad id it holds. settle and drainDbThread let background work finish so that
 * the printed lines come out in call order.
 */
package ir.tapsell.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellB4A;
import ir.tapsell.sdk.TapsellB4AListener;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoader;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeVideoAdLoadListener;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeVideoAdLoader;
import ir.tapsell.sdk.nativeads.views.videoplayer.TapsellNativeVideoPlayer;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;
import ir.tapsell.sdk.views.CustomVideoView;

import java.time.Duration;

/**
 * Does the B4A app's part: an Activity, a TapsellB4AListener that prints each callback, and the
 * bridge's static calls. Run: mvn -q -Dtest=B4AExample test
 */
@RunWith(RobolectricTestRunner.class)
public class B4AExample {

    /** Answers are kept per zone. */
    private final ExampleHost host = new ExampleHost("b4a");

    @Test
    public void run() {
        // Printing the server's log shows its requests alongside the example's own lines.
        SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Direct-ad and banner callbacks for every zone go to this single listener, which prints
        // them.
        TapsellB4A.setB4AListener(new B4AListener());

        host.print("initialize -> " + TapsellB4A.initialize(activity, "example-app-key", "example-xor-key")
                + ", version " + TapsellB4A.getVersion());
        TapsellB4A.setDebugMode(activity, true);
        host.print("setDebugMode(true) -> isDebugMode " + TapsellB4A.isDebugMode(activity));
        TapsellB4A.setAppUserId(activity, "b4a-player-1");
        host.print("setAppUserId(\"b4a-player-1\") -> getAppUserId \"" + TapsellB4A.getAppUserId(activity) + "\"");
        TapsellB4A.setPermissionHandlerConfig(activity, 2);
        host.print("setPermissionHandlerConfig(2) -> stored mode "
                + ir.tapsell.sdk.TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity)
                + " (0: READ_PHONE_STATE is not in this app's manifest)");
        TapsellB4A.setMaxAllowedBandwidthUsagePercentage(activity, 50);
        // Draining the db thread before DownloadConfig reads the bandwidth setting back lets the
        // write land first; the same is done after clearing.
        SdkTestSupport.drainDbThread();
        host.print("setMaxAllowedBandwidthUsagePercentage(50) -> " + DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellB4A.clearBandwidthUsageConstrains(activity);
        SdkTestSupport.drainDbThread();
        host.print("clearBandwidthUsageConstrains -> " + DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));

        String[] zones = {"zone-cached", "zone-streamed", "zone-unknown"};
        for (String zone : zones) {
            // Only zone-streamed asks for streaming; the other two zones, zone-unknown included,
            // ask to cache at once.
            host.print("requestAd(" + zone + ", cacheImmediately=" + !zone.equals("zone-streamed") + ")");
            TapsellB4A.requestAd(activity, zone, !zone.equals("zone-streamed"));
        }
        // Waits until every requested zone has some answer recorded, so zone-unknown must answer
        // too, whatever its outcome.
        SdkTestSupport.await(() -> host.answers.keySet().containsAll(java.util.Arrays.asList(zones)));

        nativeBanner(activity);
        nativeVideo(activity);

        // The answer stored for zone-cached is used as the ad id that showAd takes.
        String adId = host.answers.get("zone-cached");
        host.print("showAd(" + adId + ", backDisabled=false, immersiveMode=true, rotationMode=1, showDialog=true)");
        TapsellB4A.showAd(activity, adId, false, true, 1, true);
        // The started TapsellAdActivity is taken from the activity, and its intent carries the ad
        // being shown.
        TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
        TapsellAd ad = (TapsellAd) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_AD);
        host.print("the player opens ad " + ad.getId() + " of " + ad.getZoneId() + ", video " + ad.getVideoPath() + ", and plays to the end");
        // Playing to the end and then draining the db thread lets the finish work complete before
        // the test returns.
        SdkTestSupport.playToEnd(player);
        SdkTestSupport.drainDbThread();
    }

    /** The app's own views for a native ad, in a plain layout. */
    private TextView title, description, callToAction, label;
    private ImageView image, icon;
    private FrameLayout videoFrame;

    /**
     * Builds one vertical layout holding every view a native ad may fill and makes it the
     * activity's content. The fields are reassigned on each call, so nativeBanner and nativeVideo
     * each fill a fresh set. The image, icon and video frame get fixed pixel sizes of 160x80,
     * 40x40 and 160x90.
     */
    private void layout(Activity activity) {
        LinearLayout adView = new LinearLayout(activity);
        adView.setOrientation(LinearLayout.VERTICAL);
        adView.addView(title = new TextView(activity));
        adView.addView(description = new TextView(activity));
        adView.addView(image = new ImageView(activity), new LinearLayout.LayoutParams(160, 80));
        adView.addView(icon = new ImageView(activity), new LinearLayout.LayoutParams(40, 40));
        adView.addView(videoFrame = new FrameLayout(activity), new LinearLayout.LayoutParams(160, 90));
        adView.addView(callToAction = new TextView(activity));
        adView.addView(label = new TextView(activity));
        activity.setContentView(adView);
    }

    /**
     * A picture is listed only when its ImageView has a drawable, that is, once the loaded image
     * has been set.
     */
    private void printViews() {
        host.print("  title=\"" + title.getText() + "\" description=\"" + description.getText() + "\" callToAction=\""
                + callToAction.getText() + "\" label=\"" + label.getText() + "\" pictures shown:"
                + (image.getDrawable() != null ? " image" : "") + (icon.getDrawable() != null ? " icon" : ""));
    }

    /** Lets the SDK's network and db threads finish what they were given, so the log reads in order. */
    private static void settle() {
        try {
            // Background network work gives no hook to wait on, so a fixed 300 ms sleep is used;
            // the db thread does have one and is drained afterwards.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception, which fails the test.
            throw new IllegalStateException(e);
        }
        SdkTestSupport.drainDbThread();
    }

    private void nativeBanner(Activity activity) {
        // Requests run one at a time, and each waits for its zone's answer before the next starts,
        // so the printed callbacks follow the request order.
        for (String zone : new String[]{"zone-native-1", "zone-native-2", "zone-empty"}) {
            host.print("requestNativeBannerAd(" + zone + ")");
            TapsellB4ANativeBannerAdLoader.requestNativeBannerAd(activity, zone, new TapsellB4ANativeBannerAdLoadListener() {
                @Override
                public void onRequestFilled(String adId) {
                    // A filled request stores the ad id as the zone's answer, while error and
                    // no-ad store a fixed marker, so the containsKey wait ends on any outcome.
                    host.heard(zone, adId, "native banner onRequestFilled ad=" + adId);
                }

                @Override
                public void onError(String error) {
                    host.heard(zone, "onError", "native banner onError " + error);
                }

                @Override
                public void onNoAdAvailable() {
                    host.heard(zone, "onNoAdAvailable", "native banner onNoAdAvailable");
                }
            });
            SdkTestSupport.await(() -> host.answers.containsKey(zone));
        }
        layout(activity);
        String adId = host.answers.get("zone-native-1");
        host.print("fillNativeBannerAd(" + adId + ") into plain views");
        TapsellB4ANativeBannerAdLoader.fillNativeBannerAd(activity, adId, title, description, image, icon, callToAction, label, null);
        // Images load asynchronously; the wait ends once both image and icon hold a drawable.
        SdkTestSupport.await(() -> image.getDrawable() != null && icon.getDrawable() != null);
        printViews();
        host.print("the banner stays on screen for 2 s (shown)");
        // Advancing the main looper by 2200 ms covers the 2 s the banner is meant to stay on
        // screen before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        settle();
        host.print("the user clicks the call-to-action (already shown: it only opens)");
        callToAction.performClick();
        // The click starts an activity, and its action and data are printed to show what the ad
        // opens.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        host.print("  opened " + opened.getAction() + " " + opened.getDataString());
        settle();

        String second = host.answers.get("zone-native-2");
        host.print("fillNativeBannerAd(" + second + ") and the user clicks at once");
        TapsellB4ANativeBannerAdLoader.fillNativeBannerAd(activity, second, title, description, image, icon, callToAction, label, null);
        // A single idle runs queued work without letting time pass, so the click below comes
        // before this banner has spent any time on screen.
        shadowOf(Looper.getMainLooper()).idle();
        printViews();
        callToAction.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        host.print("  opened " + opened.getAction() + " " + opened.getDataString());
        settle();
        host.print("fillNativeBannerAd(" + adId + ") again: nothing is filled, no crash");
        // The first ad id has already been filled and clicked, and filling it again is expected to
        // fill nothing and not throw.
        TapsellB4ANativeBannerAdLoader.fillNativeBannerAd(activity, adId, title, description, image, icon, callToAction, label, null);
        settle();
    }

    private void nativeVideo(Activity activity) {
        host.print("requestNativeVideoAd(zone-native-video)");
        TapsellB4ANativeVideoAdLoader.requestNativeVideoAd(activity, "zone-native-video", new TapsellB4ANativeVideoAdLoadListener() {
            @Override
            public void onRequestFilled(String adId) {
                host.heard("zone-native-video", adId, "native video onRequestFilled ad=" + adId);
            }

            @Override
            public void onError(String error) {
                host.heard("zone-native-video", "onError", "native video onError " + error);
            }

            @Override
            public void onNoAdAvailable() {
                host.heard("zone-native-video", "onNoAdAvailable", "native video onNoAdAvailable");
            }
        });
        SdkTestSupport.await(() -> host.answers.containsKey("zone-native-video"));
        layout(activity);
        String adId = host.answers.get("zone-native-video");
        host.print("fillNativeVideoAd(" + adId + ", autoStartVideo=true, fullScreenOnClick=true) into plain views");
        // Both flags are true, and the video is placed in videoFrame where the banner case used an
        // ImageView.
        TapsellB4ANativeVideoAdLoader.fillNativeVideoAd(activity, adId, true, true, title, description, videoFrame, icon,
                callToAction, label, null);
        shadowOf(Looper.getMainLooper()).idle();
        SdkTestSupport.await(() -> icon.getDrawable() != null);
        printViews();
        // The player is the first child of the first child that the fill added to videoFrame.
        TapsellNativeVideoPlayer player = (TapsellNativeVideoPlayer) ((FrameLayout) videoFrame.getChildAt(0)).getChildAt(0);
        host.print("in place: playing=" + player.isPlaying());
        // Robolectric's VideoView plays nothing: the example moves a 4 s video along as the
        // media engine would (prepared, position, completed).
        ShadowVideoView video = shadowOf(player);
        // The video is prepared here by setting a 4000 ms duration and firing the prepared
        // listener by hand.
        video.setDuration(4000);
        video.getOnPreparedListener().onPrepared(null);
        // Steps of 250 ms from 250 to 4000: each seeks the player and advances the looper by the
        // same amount, and at 1000, 2000, 3000 and 4000 ms it prints and settles, four prints in
        // all.
        for (int t = 250; t <= 4000; t += 250) {
            player.seekTo(t);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (t % 1000 == 0) {
                host.print("  played " + t + " ms of " + player.getDuration());
                settle();
            }
        }
        // Stopping playback and then firing the completion listener ends the video the way it ends
        // after its last frame.
        player.stopPlayback();
        video.getOnCompletionListener().onCompletion(null);
        host.print("  completed; playing=" + player.isPlaying());
        settle();
        host.print("the user taps the finished video: it plays again");
        player.performClick();
        host.print("  playing=" + player.isPlaying());
        settle();
        // The 500 ms pass lets the restarted video run before the next tap, which should then act
        // on a playing video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.print("the user taps the playing video: full screen");
        player.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The full-screen player is a DialogFragment under the tag fullScreenVideoDialog, and the
        // idle above lets it be committed before the lookup.
        DialogFragment fullScreen = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fullScreenVideoDialog");
        host.print("  in place playing=" + player.isPlaying() + ", full screen "
                + fullScreen.getDialog().getClass().getSimpleName() + " showing=" + fullScreen.getDialog().isShowing());
        android.app.Dialog dialog = fullScreen.getDialog();
        // The dialog's own CustomVideoView is found in its window and prepared by hand with the
        // same 4000 ms duration.
        CustomVideoView fullScreenVideo = SdkTestSupport.find(dialog.getWindow().getDecorView(), CustomVideoView.class);
        shadowOf(fullScreenVideo).setDuration(4000);
        shadowOf(fullScreenVideo).getOnPreparedListener().onPrepared(null);
        host.print("  full screen playing=" + fullScreenVideo.isPlaying() + " muted=" + fullScreenVideo.isMuted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Completing the full-screen video and then idling lets the dialog react before showing is
        // printed.
        shadowOf(fullScreenVideo).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        host.print("  full screen completed: showing=" + dialog.isShowing());
        settle();
    }

    /** The direct-ad callbacks as the other hosts get them, and the banner callbacks, printed. */
    private class B4AListener extends ExampleHost.DirectAdListener implements TapsellB4AListener {
        /**
         * As an inner class the listener reaches the test's host, and passing it to the parent
         * routes the direct-ad callbacks through it as well.
         */
        B4AListener() {
            super(host);
        }

        @Override
        public void onBannerAdError(String zoneId, String error) {
            // Banner callbacks are only printed and store no answer, so none of this test's waits
            // depend on them.
            host.print("onBannerAdError zone=" + zoneId + " error=" + error);
        }

        @Override
        public void onNoBannerAdAvailable(String zoneId) {
            host.print("onNoBannerAdAvailable zone=" + zoneId);
        }

        @Override
        public void onBannerAdRequestFilled(String zoneId) {
            host.print("onBannerAdRequestFilled zone=" + zoneId);
        }

        @Override
        public void onBannerAdMadeHidden(String zoneId) {
            host.print("onBannerAdMadeHidden zone=" + zoneId);
        }

        @Override
        public void onBannerNoNetwork(String zoneId) {
            host.print("onBannerNoNetwork zone=" + zoneId);
        }
    }
}
