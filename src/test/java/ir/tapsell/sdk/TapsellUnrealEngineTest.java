/*
 * Exercises the Unreal Engine host through static calls on TapsellUnrealEngine. Results arrive at
 * a request listener, a show listener and a reward listener that the test supplies. The shared
 * request listener appends short lines to heard and keeps the last delivered ad in available, so
 * tests can wait on either. setUp starts fresh and gets the ad server, and the After hook waits
 * for the stored caching strategy. Tests cover initialize with and without a configuration,
 * requests before initialize, expiry, rewarded shows, banner placement and the ready check.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.core.TapsellEventBus;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The Unreal Engine host: the static calls of TapsellUnrealEngine, results through the three
 * listener interfaces the game implements.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellUnrealEngineTest {
    private AdServer server;
    private Activity activity;
    /**
     * Lines are added in callback order, and tests compare the whole list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Holds the last ad given to onAdAvailable; tests wait for it to be non-null, then read its id
     * and zone.
     */
    private TapsellAd available;

    private final TapsellAdRequestListener requestListener = new TapsellAdRequestListener() {
        @Override
        public void onError(String error) {
            heard.add("error " + error);
        }

        @Override
        public void onAdAvailable(TapsellAd ad) {
            // available is set before the line is added, so a wait on available already has the ad
            // object.
            available = ad;
            heard.add("available " + ad.getZoneId());
        }

        @Override
        public void onNoAdAvailable() {
            heard.add("noAd");
        }

        @Override
        public void onNoNetwork() {
            heard.add("noNetwork");
        }

        @Override
        public void onExpiring(TapsellAd ad) {
            heard.add("expiring " + ad.getId());
        }
    };

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
    }

    /** The strategy fetched by initialize is stored with this test's context: let it land first. */
    @After
    public void waitForTheEngine() {
        SdkTestSupport.awaitStoredStrategy(activity);
    }

    private static TapsellAdRequestOptions streamed() {
        TapsellAdRequestOptions options = new TapsellAdRequestOptions();
        options.setCacheType(2);
        return options;
    }

    @Test
    public void initializeRegistersTheBridgeAndStartsTheEngine() {
        assertTrue(TapsellUnrealEngine.initialize(activity, "app-key"));
        // Draining lets the stored developer key be read straight after initialize.
        SdkTestSupport.drainDbThread();
        assertEquals("app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        // The bus hands its events to the bridge, not to the default sink.
        assertTrue(new TapsellInjector().getDirectCommunicationService() instanceof TapsellUnrealEngine);
        // initialize must lead to a request for the caching strategy from the server.
        SdkTestSupport.await(() -> !server.requests("/strategies/caching").isEmpty());
    }

    @Test
    public void initializeWithAConfigurationAppliesDebugModeUserIdAndBandwidth() {
        TapsellConfiguration configuration = new TapsellConfiguration();
        configuration.setDebugMode(true);
        configuration.setAppUserId("player-7");
        // 48000 must come back through DownloadConfig as a bytes-per-second limit.
        configuration.setMaxAllowedBandwidthUsage(48000);
        assertTrue(TapsellUnrealEngine.initialize(activity, configuration, "app-key"));
        SdkTestSupport.drainDbThread();
        assertTrue(TapsellUnrealEngine.isDebugMode(activity));
        assertEquals("player-7", TapsellPlatformController.getAppUserId(activity));
        assertEquals(Pair.create(DownloadConfig.TYPE_BYTES_PER_SECOND, 48000L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        assertEquals("app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
    }

    @Test
    public void requestWithAListenerHearsTheAdOrNoAd() {
        TapsellUnrealEngine.initialize(activity, "app-key");
        assertTrue(TapsellUnrealEngine.requestAd(activity, "zone-streamed", streamed(), requestListener));
        SdkTestSupport.await(() -> available != null);
        assertEquals("zone-streamed", available.getZoneId());

        // An unknown zone has no ads; the listener hears it once and is dropped.
        assertTrue(TapsellUnrealEngine.requestAd(activity, "zone-unknown", streamed(), requestListener));
        SdkTestSupport.await(() -> heard.contains("noAd"));
        // A second no-ad for the zone is posted straight to the bus. The drain lets any delivery
        // finish before the list is compared, which must show nothing reaching the dropped
        // listener.
        TapsellEventBus.getInstance().notifyOnNoAdAvailable("zone-unknown");
        SdkTestSupport.drainDbThread();
        assertEquals(List.of("available zone-streamed", "noAd"), heard);
    }

    @Test
    public void anAdThatExpiresUnshownIsReportedAndALaterRequestHearsItsNewAd() {
        TapsellUnrealEngine.initialize(activity, "app-key");
        TapsellUnrealEngine.requestAd(activity, "zone-expiring", streamed(), requestListener);
        // Two lines mean the ad arrived and then expired, with no further request made.
        SdkTestSupport.await(() -> heard.size() == 2);
        TapsellAd expired = available;
        assertEquals(List.of("available zone-expiring", "expiring " + expired.getId()), heard);

        Recorder later = new Recorder();
        // A separate Recorder listener serves the second request, so heard keeps only the first
        // listener's lines.
        TapsellUnrealEngine.requestAd(activity, "zone-expiring", streamed(), later.record(TapsellAdRequestListener.class, ""));
        later.awaitHeard("onAdAvailable ");
        assertTrue(later.heard().get(0).startsWith("onAdAvailable "));
        // The first listener was dropped with its expired ad and hears nothing of the new one.
        assertEquals(2, heard.size());
    }

    @Test
    public void requestBeforeInitializeGivesOnError() {
        // Without initialize, the request must fail with the message below and send nothing to the
        // suggestions endpoint.
        TapsellUnrealEngine.requestAd(activity, "zone-streamed", streamed(), requestListener);
        SdkTestSupport.await(() -> !heard.isEmpty());
        assertEquals(List.of("error Tapsell must be initialized before requesting ad"), heard);
        assertTrue(server.requests("/suggestions/").isEmpty());
    }

    @Test
    public void showHeardByTheShowListenerAndTheRewardListener() {
        TapsellUnrealEngine.initialize(activity, "app-key");
        // The reward listener is registered on its own, apart from the per-show listener, and both
        // must hear the same show.
        TapsellUnrealEngine.setRewardListener(new TapsellRewardListener() {
            @Override
            public void onAdShowFinished(TapsellAd ad, boolean completed) {
                heard.add("finished " + ad.getId() + " completed=" + completed + " rewarded=" + ad.isRewardedAd());
            }
        });
        TapsellUnrealEngine.requestAd(activity, "zone-rewarded", streamed(), requestListener);
        SdkTestSupport.await(() -> available != null);
        String id = available.getId();

        // Back-disabled is checked on the started player's show options below.
        TapsellUnrealEngine.showAd(activity, id, true, false, 1, false, new TapsellAdShowListener() {
            @Override
            public void onOpened(TapsellAd ad) {
                heard.add("opened " + ad.getId());
            }

            @Override
            public void onClosed(TapsellAd ad) {
                heard.add("closed " + ad.getId());
            }
        });
        TapsellAdActivity player = SdkTestSupport.playStartedAd(activity);
        assertTrue(((TapsellShowOptions) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_OPTIONS)).isBackDisabled());
        SdkTestSupport.await(() -> heard.size() == 4);
        // Order matters: opened, then finished with completed and rewarded both true, then closed.
        assertEquals(List.of("available zone-rewarded", "opened " + id,
                "finished " + id + " completed=true rewarded=true", "closed " + id), heard);
    }

    @Test
    public void standardBannerIsPlacedOverTheContentAndFilled() {
        TapsellUnrealEngine.initialize(activity, "app-key");
        // The banner type plus two placement values, which must yield bottom-right gravity.
        TapsellUnrealEngine.requestBannerAd(activity, "zone-banner-1", TapsellBannerType.BANNER_320x100.getValue(), 2, 4);
        SdkTestSupport.drainDbThread();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is held in a FrameLayout added as the last child of the content view.
        FrameLayout overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        TapsellBannerView banner = (TapsellBannerView) overlay.getChildAt(0);
        assertEquals(TapsellBannerType.BANNER_320x100, banner.getBannerType());
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        SdkTestSupport.await(() -> banner.getVisibility() == View.VISIBLE);
        // The first banner request the server receives must name this zone in its JSON body.
        assertEquals("zone-banner-1", server.requests("/banners").get(0).json().get("zoneId").getAsString());
        // The HTML loaded into the banner must contain this banner's click-tracker path.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("/trackers/click/banner-1"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void readyCheckNeedsReadPhoneStateAndAnAdThatIsIn() {
        TapsellUnrealEngine.initialize(activity, "app-key");
        TapsellUnrealEngine.requestAd(activity, "zone-streamed", streamed(), requestListener);
        SdkTestSupport.await(() -> available != null);
        // Without READ_PHONE_STATE the answer is false even though the ad is in.
        assertFalse(TapsellUnrealEngine.isAdReadyToShow(activity, "zone-streamed"));

        // Once the permission is granted, the same zone is ready; a zone that never delivered an
        // ad stays not ready.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(TapsellUnrealEngine.isAdReadyToShow(activity, "zone-streamed"));
        assertFalse(TapsellUnrealEngine.isAdReadyToShow(activity, "zone-unknown"));
    }
}
