/*
 * Calls the static setup methods of TapsellB4A in the way a B4A app calls them. Each setting is
 * then read back through TapsellB4A's getters, TapsellSharedPreferences or DownloadConfig.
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
 * Setting the SDK up from B4A: the static calls of TapsellB4A, as the B4A library makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellB4ASetupTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
    }

    @Test
    public void initializeStoresTheAppKeyAsGivenAndStartsTheEngine() {
        // initialize returns true. Once the queued work is drained, the key is stored unchanged.
        // The first request for a caching strategy shows that the engine has started.
        assertTrue(TapsellB4A.initialize(activity, "b4a-app-key", "xor-key"));
        SdkTestSupport.drainDbThread();
        assertEquals("b4a-app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        SdkTestSupport.await(() -> !server.requests("/strategies/caching").isEmpty());
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        TapsellB4A.setDebugMode(activity, true);
        assertTrue(TapsellB4A.isDebugMode(activity));
        TapsellB4A.setDebugMode(activity, false);
        assertFalse(TapsellB4A.isDebugMode(activity));

        TapsellB4A.setAppUserId(activity, "b4a-user");
        assertEquals("b4a-user", TapsellB4A.getAppUserId(activity));

        // READ_PHONE_STATE is not in this app's manifest, so the mode is stored as 0.
        TapsellB4A.setPermissionHandlerConfig(activity, 2);
        assertEquals(0, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));

        TapsellB4A.setMaxAllowedBandwidthUsage(activity, 50000);
        // The bandwidth setters store their value asynchronously, so each read waits for
        // drainDbThread. Without that wait, the read could return the previous value.
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BYTES_PER_SECOND, 50000L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        // One limit is kept at a time. The percentage limit replaces the bytes-per-second one, and
        // its pair reads back as (percentage type, 40).
        TapsellB4A.setMaxAllowedBandwidthUsagePercentage(activity, 40);
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BANDWITH_PERCENTAGE, 40L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellB4A.clearBandwidthUsageConstrains(activity);
        SdkTestSupport.drainDbThread();
        // Clearing the limits leaves no stored pair at all, so the read returns null.
        assertNull(DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));

        // The version is read from the class itself, with no context needed.
        assertEquals("4.0.4", TapsellB4A.getVersion());
    }
}
