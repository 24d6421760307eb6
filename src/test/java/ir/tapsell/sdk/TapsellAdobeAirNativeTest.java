/*
 * Checks native banner and video ads requested through the AIR extension. Each test starts with a
 * fresh SDK and host Activity from SdkTestSupport.freshStart, wraps them in an AirHost and calls
 * initialize with an app key before any request. Requests go in by function name through air.call,
 * and results are read back as the context's status events. An event's level holds either a JSON
 * payload with zoneId and adId or the bare zone id. Successful loads are checked against the
 * static cachedAds maps of the B4A native loaders, so AIR reports the same holder ids those
 * loaders keep.
 */
package ir.tapsell.sdk;

import static ir.tapsell.sdk.AirHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREObject;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoader;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeVideoAdLoader;

/**
 * The AIR host's native ads: ActionScript calls requestNativeBannerAd / requestNativeVideoAd by
 * name and hears the TSNative* status events with the id of the holder the loader keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellAdobeAirNativeTest {
    private Activity activity;
    private AirHost air;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        air = new AirHost(activity);
        // Initializing here stores the developer key before any native request is made, the same
        // step initializeStoresTheKeyAndStartsTheEngine checks.
        air.call("initialize", FREObject.newObject("app-key"));
    }

    /** Lets initialize's token and caching strategy exchange end before the next test. */
    @After
    public void settle() throws InterruptedException {
        air.settle();
    }

    @Test
    public void nativeBannerIsAvailableUnderItsHolderId() {
        air.call("requestNativeBannerAd", FREObject.newObject("zone-native-1"));
        JsonObject available = json(air.awaitEvent("TSNativeBannerOnAdAvailable"));
        assertEquals("zone-native-1", available.get("zoneId").getAsString());
        // The adId AIR hears is the key under which the banner loader keeps the loaded ad.
        assertTrue(TapsellB4ANativeBannerAdLoader.cachedAds.containsKey(available.get("adId").getAsString()));
    }

    @Test
    public void nativeVideoIsAvailableUnderItsHolderId() {
        air.call("requestNativeVideoAd", FREObject.newObject("zone-native-video"));
        JsonObject available = json(air.awaitEvent("TSNativeVideoOnAdAvailable"));
        assertEquals("zone-native-video", available.get("zoneId").getAsString());
        assertTrue(TapsellB4ANativeVideoAdLoader.cachedAds.containsKey(available.get("adId").getAsString()));
    }

    @Test
    public void emptyZoneGetsNoNativeAd() {
        air.call("requestNativeBannerAd", FREObject.newObject("zone-unknown"));
        air.call("requestNativeVideoAd", FREObject.newObject("zone-unknown"));
        // No-ad events carry the bare zone id as their level rather than JSON, so they are
        // compared as plain strings.
        assertEquals("zone-unknown", air.awaitEvent("TSNativeBannerOnNoAdAvailable").level);
        assertEquals("zone-unknown", air.awaitEvent("TSNativeVideoOnNoAdAvailable").level);
        // An empty zone must not also be reported as an error.
        assertNull(air.find("TSDirectOnError"));
    }

    /** An unreadable answer and a missing network reach AIR through the direct codes. */
    @Test
    public void nativeFailuresComeAsDirectEvents() {
        air.call("requestNativeBannerAd", FREObject.newObject("zone-native-broken"));
        JsonObject error = json(air.awaitEvent("TSDirectOnError"));
        assertEquals("zone-native-broken", error.get("zoneId").getAsString());
        assertNull(air.find("TSNativeBannerOnAdAvailable"));

        // The first half's work on the AirHost is awaited before the network is taken away for the
        // second half.
        air.awaitEngine();
        SdkTestSupport.goOffline(activity);
        air.call("requestNativeBannerAd", FREObject.newObject("zone-native-1"));
        assertEquals("zone-native-1", air.awaitEvent("TSDirectOnNoNetwork").level);
        air.call("requestNativeVideoAd", FREObject.newObject("zone-native-video"));
        // Three events by now: the broken zone's error, the banner's no-network and the video's
        // no-network. Index 2 is the video's, and the error count of one shows the offline
        // requests added no error.
        SdkTestSupport.await(() -> air.context.getStatusEvents().size() == 3);
        assertEquals("TSDirectOnNoNetwork zone-native-video", air.context.getStatusEvents().get(2).toString());
        assertEquals(1, air.context.getStatusEvents().stream().filter(e -> e.code.equals("TSDirectOnError")).count());
    }
}
