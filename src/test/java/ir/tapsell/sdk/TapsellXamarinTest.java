/*
 * Drives the static Xamarin bridge against the test ad server. Its effects are checked through the
 * calls' return values, the stored preferences, the requests the server recorded and the activity
 * Robolectric records as started. Each test begins from freshStart. initialize also fetches a
 * caching strategy in the background, so the @After step waits for it to be stored under this
 * test's context before the next test starts.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;

/**
 * The Xamarin host: the static calls of TapsellXamarin, results read from their return values.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellXamarinTest {
    private AdServer server;
    private Activity activity;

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

    @Test
    public void setUpStoresKeyDebugModeAndUserId() {
        assertTrue(TapsellXamarin.initialize(activity, "app-key"));
        TapsellXamarin.setDebugMode(activity, true);
        TapsellXamarin.setAppUserId(activity, "player-3");
        // Draining the db thread lets the writes above land before they are read back.
        SdkTestSupport.drainDbThread();
        assertEquals("app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        assertTrue(TapsellXamarin.isDebugMode(activity));
        assertEquals("player-3", TapsellXamarin.getAppUserId(activity));
        // initialize also asks the server for the caching strategy; the test waits until that
        // request has been recorded.
        SdkTestSupport.await(() -> !server.requests("/strategies/caching").isEmpty());
    }

    @Test
    public void requestAsksForTheZoneWithTheCacheType() {
        TapsellXamarin.initialize(activity, "app-key");
        // true asks for a cached ad and false for a streamed one, and both calls return true.
        assertTrue(TapsellXamarin.requestAd(activity, "zone-cached", true));
        assertTrue(TapsellXamarin.requestAd(activity, "zone-streamed", false));
        // Readiness arrives asynchronously, so the request checks below run only after both zones
        // have a ready ad.
        SdkTestSupport.await(() -> TapsellXamarin.isAdReadyToShow(activity, "zone-cached")
                && TapsellXamarin.isAdReadyToShow(activity, "zone-streamed"));
        for (AdServer.Recorded request : server.requests("/suggestions/")) {
            String zone = request.json().get("zoneId").getAsString();
            // Each recorded suggestion body names its zone; zone-cached must carry
            // clientRequestedCacheType 1 and any other zone 2.
            assertEquals(zone.equals("zone-cached") ? 1 : 2, request.json().get("clientRequestedCacheType").getAsInt());
        }
    }

    @Test
    public void showByZoneOpensThePlayerWithTheZonesAdAndOptions() {
        TapsellXamarin.initialize(activity, "app-key");
        TapsellXamarin.requestAd(activity, "zone-cached", true);
        TapsellXamarin.requestAd(activity, "zone-streamed", false);
        // zone-unknown is requested but never waited for, and is used below as a zone with no
        // ready ad.
        TapsellXamarin.requestAd(activity, "zone-unknown", false);
        SdkTestSupport.await(() -> TapsellXamarin.isAdReadyToShow(activity, "zone-cached")
                && TapsellXamarin.isAdReadyToShow(activity, "zone-streamed"));
        SdkTestSupport.drainDbThread();

        for (String zone : new String[]{"zone-cached", "zone-streamed"}) {
            // Apart from the zone, the arguments are false, true, 2 and false; the checks read
            // immersive mode true and rotation mode 2 from the options extra.
            TapsellXamarin.showAd(activity, zone, false, true, 2, false);
            // The player is started asynchronously, so the test waits until a start is queued
            // before taking it, which also clears it for the next zone.
            SdkTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(TapsellAdActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(zone, ((TapsellAd) intent.getSerializableExtra(TapsellAdActivity.EXTRA_AD)).getZoneId());
            TapsellShowOptions options = (TapsellShowOptions) intent.getSerializableExtra(TapsellAdActivity.EXTRA_OPTIONS);
            assertTrue(options.isImmersiveMode());
            assertEquals(2, options.getRotationMode());
        }

        // A zone without a ready ad opens nothing.
        assertFalse(TapsellXamarin.isAdReadyToShow(activity, "zone-unknown"));
        TapsellXamarin.showAd(activity, "zone-unknown", false, true, 2, false);
        // Draining the db thread gives any queued show work a chance to run before the check that
        // nothing was started.
        SdkTestSupport.drainDbThread();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
