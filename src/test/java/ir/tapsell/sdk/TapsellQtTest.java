/*
 * Exercises the Qt entry points by calling TapsellQtModule the way the JNI side would. Each
 * listener is built by Recorder, which logs every call as the method name followed by its
 * arguments joined with bars. setUp registers a recorded TapsellQtListener with
 * TapsellQt.newInstance before initialize, then drains the database thread so stored settings can
 * be read at once. Tests request direct, standard banner and native ads and wait with awaitHeard
 * for a line with a given prefix. The returned argument array yields ad ids or is compared field
 * by field. Native tests also check the ad's stored states and the tracker requests the server
 * receives.
 */
package ir.tapsell.sdk;

import static ir.tapsell.sdk.SdkTestSupport.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.bannerads.TapsellQtBannerViewEventListener;
import ir.tapsell.sdk.nativeads.TapsellQtNativeListener;
import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.util.Arrays;
import java.util.List;

/**
 * A Qt app's jobs through TapsellQt and TapsellQtModule, as its JNI side calls them; every listener
 * call the app would get is recorded as "method arg|arg|...".
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellQtTest {
    private AdServer server;
    private Activity activity;
    /**
     * record builds a listener of the given interface that logs into this one recorder under a
     * prefix such as "banner." or "native.". This lets several listeners share one log and still
     * be told apart.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
        // The listener is registered before initialize; setUpFromQt then finds a TapsellQt as the
        // injector's direct communication service.
        TapsellQt.newInstance(recorder.record(TapsellQtListener.class, ""));
        TapsellQtModule.initialize(activity, "qt-app-key");
        // Without this drain, reads of what initialize stored, such as the developer key, could
        // run before the write lands.
        SdkTestSupport.drainDbThread();
    }

    @Test
    public void setUpFromQt() {
        assertTrue(new TapsellInjector().getDirectCommunicationService() instanceof TapsellQt);
        assertEquals("qt-app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        TapsellQtModule.setDebugMode(activity, true);
        assertTrue(TapsellQtModule.isDebugMode(activity));
        TapsellQtModule.setAppUserId(activity, "player-7");
        assertEquals("player-7", TapsellQtModule.getAppUserId(activity));
        // The value read back differs from the argument: passing 2 stores 0, so the test pins how
        // the module maps this config.
        TapsellQtModule.setPermissionHandlerConfig(activity, 2);
        assertEquals(0, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));
        TapsellQtModule.setMaxAllowedBandwidthUsage(activity, 50000);
        // Bandwidth limits are written on the database thread, so each setter is followed by a
        // drain before DownloadConfig is read.
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BYTES_PER_SECOND, 50000L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellQtModule.setMaxAllowedBandwidthUsagePercentage(activity, 30);
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BANDWITH_PERCENTAGE, 30L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        // After clearing, no type-and-value pair is stored at all, so the read returns null rather
        // than a zero limit.
        TapsellQtModule.clearBandwidthUsageConstrains(activity);
        SdkTestSupport.drainDbThread();
        assertNull(DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        assertEquals(TapsellPlatformController.getVersion(), TapsellQtModule.getVersion());
    }

    @Test
    public void directAdIsRequestedShownAndItsEventsReachTheListener() {
        TapsellQtModule.requestAd(activity, "zone-streamed", false);
        // For the line "onAdAvailable zone-streamed|<id>", the heard arguments are [zone-streamed,
        // <id>], so index 1 is the ad id.
        String adId = recorder.awaitHeard("onAdAvailable zone-streamed|")[1];
        TapsellQtModule.requestAd(activity, "zone-empty", true);
        recorder.awaitHeard("onNoAdAvailable zone-empty");

        // Of these arguments, the test checks only that the started player's show options report
        // immersive mode.
        TapsellQtModule.showAd(activity, adId, false, true, 1, false);
        TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
        assertTrue(((TapsellShowOptions) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_OPTIONS)).isImmersiveMode());
        recorder.awaitHeard("onOpened zone-streamed|" + adId);
        SdkTestSupport.playToEnd(player);
        recorder.awaitHeard("onAdShowFinished zone-streamed|" + adId + "|true|false");
        recorder.awaitHeard("onClosed zone-streamed|" + adId);

        // A video the server refuses, a stored ad past its time, then no network.
        TapsellQtModule.requestAd(activity, "zone-broken-video", true);
        // Error lines carry the zone first and the message second.
        recorder.awaitHeard("onError zone-broken-video|Could not download the ad's video");
        TapsellQtModule.requestAd(activity, "zone-expiring", false);
        // This id is kept so the expiring line below can be matched to the ad that was actually
        // delivered.
        String expiring = recorder.awaitHeard("onAdAvailable zone-expiring|")[1];
        TapsellQtModule.requestAd(activity, "zone-expiring", false);
        recorder.awaitHeard("onExpiring zone-expiring|" + expiring);
        // Once offline, a zone that served an ad earlier in this test must still answer
        // onNoNetwork.
        SdkTestSupport.goOffline(activity);
        TapsellQtModule.requestAd(activity, "zone-streamed", false);
        recorder.awaitHeard("onNoNetwork zone-streamed");
    }

    @Test
    public void standardBannerIsFilledAtItsPlacementAndItsEventsReachTheListener() {
        TapsellQtBannerViewEventListener listener = recorder.record(TapsellQtBannerViewEventListener.class, "banner.");
        // The placement values passed here must give the banner bottom-left gravity, which is
        // asserted below.
        TapsellQtModule.requestBannerAd(activity, "zone-banner-1", 1, 2, 3, listener);
        recorder.awaitHeard("banner.onRequestFilled zone-banner-1");
        // The banner is searched for under the whole decor view, so the test does not depend on
        // which parent holds it.
        TapsellBannerView banner = SdkTestSupport.find(activity.getWindow().getDecorView(), TapsellBannerView.class);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The hide is triggered on the view itself, not through the module, and must still reach
        // the Qt banner listener with its zone.
        banner.hideBannerView();
        recorder.awaitHeard("banner.onHideBannerView zone-banner-1");

        // The same recorded listener is reused; the zone in each line tells the two requests
        // apart.
        TapsellQtModule.requestBannerAd(activity, "zone-empty", 1, 1, 4, listener);
        recorder.awaitHeard("banner.onNoAdAvailable zone-empty");
    }

    @Test
    public void nativeBannerReachesTheListenerAndIsShownAndClicked() {
        TapsellQtModule.requestNativeBannerAd(activity, "zone-native-1", recorder.record(TapsellQtNativeListener.class, "native."));
        String root = server.getRootUrl();
        String[] ad = recorder.awaitHeard("native.onBannerAdAvailable ");
        String adId = ad[1];
        // The argument order is what the Qt side receives: zone, id, title, description, icon URL,
        // call-to-action text, portrait image URL, landscape image URL.
        assertEquals(Arrays.asList("zone-native-1", adId, "Native ad one", "A native banner drawn by the game",
                root + "/trackers/icon/native-1.png", "Install", root + "/trackers/image/native-1-portrait.png",
                root + "/trackers/image/native-1-landscape.png"), Arrays.asList(ad));
        // states(adId) gives the ad's stored states in order. The list must be exactly DOING
        // before shown is reported, so DONE is appended after it.
        SdkTestSupport.await(() -> states(adId).equals(List.of(BaseAdSuggestion.STATE_DOING)));

        TapsellQtModule.onNativeBannerAdShown(activity, adId);
        SdkTestSupport.await(() -> states(adId).equals(List.of(BaseAdSuggestion.STATE_DOING, BaseAdSuggestion.STATE_DONE)));
        // Qt may pass its application context: the link opens in a new task
        Application application = activity.getApplication();
        // The click is sent with the application context rather than the activity; the NEW_TASK
        // check below depends on this.
        TapsellQtModule.onNativeBannerAdClicked(application, adId);
        // The server must have seen two requests under this ad's third-party tracker path before
        // the started intent is read.
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-1/").size() == 2);
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(root + "/trackers/click/native-1", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void nativeVideoReachesTheListenerAndIsShownAndClicked() {
        TapsellQtModule.requestNativeVideoAd(activity, "zone-native-video", recorder.record(TapsellQtNativeListener.class, "native."));
        String root = server.getRootUrl();
        String[] ad = recorder.awaitHeard("native.onVideoAdAvailable ");
        String adId = ad[1];
        assertEquals(Arrays.asList("zone-native-video", adId, "Native video", "A video the game plays in its own view",
                root + "/trackers/icon/native-video.png", "Watch more", root + "/videos/native-video.mp4"), Arrays.asList(ad));
        // The delivered native video ad is kept in the module's cache under its id.
        assertTrue(TapsellQtModule.getCachedQtVideoAds().containsKey(adId));

        SdkTestSupport.await(() -> states(adId).equals(List.of(BaseAdSuggestion.STATE_DOING)));
        TapsellQtModule.onNativeVideoAdShown(activity, adId);
        SdkTestSupport.await(() -> states(adId).equals(List.of(BaseAdSuggestion.STATE_DOING, BaseAdSuggestion.STATE_DONE)));
        TapsellQtModule.onNativeVideoAdClicked(activity, adId);
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-video/").size() == 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(root + "/trackers/click/native-video", opened.getDataString());
        // With an activity context, the started intent must not carry NEW_TASK, unlike the
        // application-context click above.
        assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void emptyAndFailedNativeRequestsReachTheListenerWithTheirZone() {
        TapsellQtNativeListener listener = recorder.record(TapsellQtNativeListener.class, "native.");
        TapsellQtModule.requestNativeBannerAd(activity, "zone-empty", listener);
        // Both requests are in flight at once. Each answer is matched by its own prefix and names
        // its own zone.
        TapsellQtModule.requestNativeBannerAd(activity, "zone-native-broken", listener);
        recorder.awaitHeard("native.onNoAdAvailable zone-empty");
        String[] error = recorder.awaitHeard("native.onError ");
        assertEquals("zone-native-broken", error[0]);
        // The message doubles as the assertion text, so an unexpected error is shown in the
        // failure report.
        assertTrue(error[1], error[1].startsWith("Native ad request failed"));
    }

    @Test
    public void theDoneStateIsReportedOnceWhateverTheAppCalls() throws InterruptedException {
        TapsellQtModule.requestNativeBannerAd(activity, "zone-native-2", recorder.record(TapsellQtNativeListener.class, "native."));
        String adId = recorder.awaitHeard("native.onBannerAdAvailable ")[1];
        // A click before shown and another after it must still add DONE only once.
        TapsellQtModule.onNativeBannerAdClicked(activity, adId);
        TapsellQtModule.onNativeBannerAdShown(activity, adId);
        TapsellQtModule.onNativeBannerAdClicked(activity, adId);
        // Waiting for all four tracker hits as well as DONE ensures all three calls have been
        // handled before counting.
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-2/").size() == 4
                && states(adId).contains(BaseAdSuggestion.STATE_DONE));
        // The pause gives any late duplicate state write time to land before DONE is counted.
        Thread.sleep(300);
        assertEquals(1, states(adId).stream().filter(s -> s == BaseAdSuggestion.STATE_DONE).count());
    }

    @Test
    public void unknownNativeAdIdsAreIgnored() throws InterruptedException {
        // None of these ids was ever delivered. No call may start an activity, ask for ads or hit
        // a tracker.
        TapsellQtModule.onNativeBannerAdShown(activity, "no-such-ad");
        TapsellQtModule.onNativeBannerAdClicked(activity, "no-such-ad");
        TapsellQtModule.onNativeVideoAdShown(activity, "no-such-ad");
        TapsellQtModule.onNativeVideoAdClicked(activity, "no-such-ad");
        Thread.sleep(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.requests("/suggestions/").isEmpty());
        assertTrue(server.requests("/trackers/").isEmpty());
    }
}
