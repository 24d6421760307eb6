/*
 * Checks the static setup calls of TapsellCordova against fresh SDK state. The key given to
 * initialize is stored, and initialize starts a caching-strategy request that succeeds once a
 * token is fetched; a stored strategy is not asked for again. Debug mode, app user id, permission
 * mode and bandwidth limits are written and read back, some after an SDK reset to show they were
 * stored outside memory.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

/**
 * Setting the SDK up from Cordova: the static calls of TapsellCordova, as the plugin makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellCordovaSetupTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
    }

    @Test
    public void initializeStoresTheKeyAndStartsTheEngine() {
        TapsellCordova.initialize(activity, "app-key");
        // Drained so the stored key can be read before the assertion.
        SdkTestSupport.drainDbThread();
        assertEquals("app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        // The engine asks for its caching strategy, with the key and a token fetched on the 401.
        SdkTestSupport.await(() -> !server.requests("/strategies/caching").isEmpty()
                && server.requests("/strategies/caching").get(server.requests("/strategies/caching").size() - 1).validToken);
        // A request now gets past the key check and reaches the server.
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        // The request reaching /suggestions/ shows the stored key lets it past the initialization
        // check.
        SdkTestSupport.await(() -> !server.requests("/suggestions/").isEmpty());
    }

    @Test
    public void aStoredCachingStrategyIsNotAskedForAgainWhileItHolds() {
        TapsellCordova.initialize(activity, "app-key");
        SdkTestSupport.drainDbThread();
        SdkTestSupport.awaitStoredStrategy(activity);
        // Cleared after the strategy is stored, so any new strategy request by the second
        // initialize would show up below.
        server.clearRequests();
        TapsellCordova.initialize(activity, "app-key");
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        SdkTestSupport.await(() -> !server.requests("/suggestions/").isEmpty());
        // The second initialize reused the stored strategy: a request went through, but no
        // strategy request was logged.
        assertTrue(server.requests("/strategies/caching").isEmpty());
    }

    @Test
    public void debugModeIsStoredAndReadBackByANewProcess() {
        TapsellCordova.setDebugMode(activity, true);
        assertTrue(TapsellCordova.isDebugMode(activity));
        // After the reset the value still reads true, so it was stored rather than held only in
        // memory.
        SdkTestSupport.resetSdk();
        assertTrue(TapsellCordova.isDebugMode(activity));
        TapsellCordova.setDebugMode(activity, false);
        assertFalse(TapsellCordova.isDebugMode(activity));
    }

    @Test
    public void appUserIdIsStored() {
        TapsellCordova.setAppUserId(activity, "user-1");
        assertEquals("user-1", TapsellCordova.getAppUserId(activity));
        // A second call overwrites the first id.
        TapsellCordova.setAppUserId(activity, "user-2");
        assertEquals("user-2", TapsellCordova.getAppUserId(activity));
    }

    @Test
    public void permissionModeIsStoredOnlyWithReadPhoneStateInTheManifest() {
        TapsellCordova.setPermissionHandlerConfig(activity, 2);
        // Without READ_PHONE_STATE declared, the requested mode 2 is not stored and the value
        // stays 0.
        assertEquals(0, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));

        SdkTestSupport.declareReadPhoneState(activity);
        TapsellCordova.setPermissionHandlerConfig(activity, 2);
        assertEquals(2, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));
        // The boolean form stores 1 for true and 0 for false.
        TapsellCordova.setAutoHandlePermissions(activity, true);
        assertEquals(1, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));
        TapsellCordova.setAutoHandlePermissions(activity, false);
        assertEquals(0, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));
    }

    @Test
    public void bandwidthLimitsChangeWhatTheDownloaderIsAllowed() {
        TapsellCordova.setMaxAllowedBandwidthUsage(activity, 50000);
        SdkTestSupport.drainDbThread();
        // A bytes-per-second limit is stored with exactly the given value.
        assertEquals(Pair.create(DownloadConfig.TYPE_BYTES_PER_SECOND, 50000L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));

        TapsellCordova.setMaxAllowedBandwidthUsagePercentage(activity, 5);
        SdkTestSupport.drainDbThread();
        // A percentage of 5 is stored as MIN_BANDWIDTH_PERCENTAGE, and below 150 is stored as
        // MAX_BANDWIDTH_PERCENTAGE, so the value is clamped into that range.
        assertEquals(Pair.create(DownloadConfig.TYPE_BANDWITH_PERCENTAGE, DownloadConfig.MIN_BANDWIDTH_PERCENTAGE), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellCordova.setMaxAllowedBandwidthUsagePercentage(activity, 150);
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BANDWITH_PERCENTAGE, DownloadConfig.MAX_BANDWIDTH_PERCENTAGE), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));

        TapsellCordova.clearBandwidthUsageConstrains(activity);
        SdkTestSupport.drainDbThread();
        // Clearing leaves no limit, and the lookup returns null.
        assertNull(DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
    }

    @Test
    public void versionIsTheSdkVersion() {
        assertEquals("3.1.0", TapsellCordova.getVersion());
    }
}
