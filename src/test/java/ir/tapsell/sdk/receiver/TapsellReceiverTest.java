/*
 * Checks that a connectivity broadcast sent through the application context reaches the
 * manifest-declared receiver, which stores a cache time and the received-bytes count in the SDK's
 * preferences. Asserts nothing is stored, sends, idles the main looper, then reads both back.
 */
package ir.tapsell.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ir.tapsell.sdk.TapsellSharedPreferences;

/**
 * The receiver as the SDK's manifest declares it: the system's connectivity broadcast reaches it.
 */
@RunWith(RobolectricTestRunner.class)
// The SDK's manifest, as the build ships it (Robolectric ignores a bare "AndroidManifest.xml").
@Config(manifest = "./AndroidManifest.xml")
public class TapsellReceiverTest {

    @Test
    public void connectivityBroadcastStoresTheTrafficSnapshot() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty start means a stored time can only come from this broadcast.
        assertNull(TapsellSharedPreferences.getInstance().getNetworkDataCacheTime(context));

        long before = System.currentTimeMillis();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric delivers the broadcast only when the main looper is idled; without this the
        // receiver has not run yet.
        shadowOf(Looper.getMainLooper()).idle();

        Long cacheTime = TapsellSharedPreferences.getInstance().getNetworkDataCacheTime(context);
        assertNotNull(cacheTime);
        assertTrue(cacheTime >= before);
        // Compares against a fresh TrafficStats read, so the count must not change after the
        // receiver ran.
        assertEquals(Long.valueOf(TrafficStats.getTotalRxBytes()), TapsellSharedPreferences.getInstance().getTotalRxBytes(context));
    }
}
