package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoader;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeVideoAdLoader;

/**
 * The AIR host's native ads: ActionScript calls requestNativeBannerAd / requestNativeVideoAd by
 * name and hears the TSNative* status events with the id of the holder the loader keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellAdobeAirNativeTest {
    private AdServer server;
    private Activity activity;
    private FREContext context;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        SdkTestSupport.resetSdk();
        server.clearRequests();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapsellAdobeAir extension = new TapsellAdobeAir();
        extension.initialize();
        context = extension.createContext(null);
        context.setActivity(activity);
        call("initialize", FREObject.newObject("app-key"));
    }

    /** Lets initialize's token and caching strategy exchange end before the next test. */
    @After
    public void settle() throws InterruptedException {
        settleInitialize();
        Thread.sleep(300);
        SdkTestSupport.drainDbThread();
    }

    private void settleInitialize() {
        SdkTestSupport.await(() -> server.requests("/strategies/caching").stream().anyMatch(r -> r.validToken));
    }

    private void call(String function, FREObject... args) {
        context.getFunctions().get(function).call(context, args);
    }

    private FREContext.StatusEvent awaitEvent(String code) {
        SdkTestSupport.await(() -> find(code) != null);
        return find(code);
    }

    private FREContext.StatusEvent find(String code) {
        for (FREContext.StatusEvent e : context.getStatusEvents())
            if (e.code.equals(code))
                return e;
        return null;
    }

    private static JsonObject json(FREContext.StatusEvent e) {
        return JsonParser.parseString(e.level).getAsJsonObject();
    }

    @Test
    public void nativeBannerIsAvailableUnderItsHolderId() {
        call("requestNativeBannerAd", FREObject.newObject("zone-native-1"));
        JsonObject available = json(awaitEvent("TSNativeBannerOnAdAvailable"));
        assertEquals("zone-native-1", available.get("zoneId").getAsString());
        assertTrue(TapsellB4ANativeBannerAdLoader.cachedAds.containsKey(available.get("adId").getAsString()));
    }

    @Test
    public void nativeVideoIsAvailableUnderItsHolderId() {
        call("requestNativeVideoAd", FREObject.newObject("zone-native-video"));
        JsonObject available = json(awaitEvent("TSNativeVideoOnAdAvailable"));
        assertEquals("zone-native-video", available.get("zoneId").getAsString());
        assertTrue(TapsellB4ANativeVideoAdLoader.cachedAds.containsKey(available.get("adId").getAsString()));
    }

    @Test
    public void emptyZoneGetsNoNativeAd() {
        call("requestNativeBannerAd", FREObject.newObject("zone-unknown"));
        call("requestNativeVideoAd", FREObject.newObject("zone-unknown"));
        assertEquals("zone-unknown", awaitEvent("TSNativeBannerOnNoAdAvailable").level);
        assertEquals("zone-unknown", awaitEvent("TSNativeVideoOnNoAdAvailable").level);
        assertNull(find("TSDirectOnError"));
    }

    /** An unreadable answer and a missing network reach AIR through the direct codes. */
    @Test
    public void nativeFailuresComeAsDirectEvents() {
        call("requestNativeBannerAd", FREObject.newObject("zone-native-broken"));
        JsonObject error = json(awaitEvent("TSDirectOnError"));
        assertEquals("zone-native-broken", error.get("zoneId").getAsString());
        assertNull(find("TSNativeBannerOnAdAvailable"));

        settleInitialize();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        call("requestNativeBannerAd", FREObject.newObject("zone-native-1"));
        assertEquals("zone-native-1", awaitEvent("TSDirectOnNoNetwork").level);
        call("requestNativeVideoAd", FREObject.newObject("zone-native-video"));
        SdkTestSupport.await(() -> context.getStatusEvents().size() == 3);
        assertEquals("TSDirectOnNoNetwork zone-native-video", context.getStatusEvents().get(2).toString());
        assertEquals(1, context.getStatusEvents().stream().filter(e -> e.code.equals("TSDirectOnError")).count());
    }
}
