package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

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
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.util.List;

/**
 * The AIR host: the runtime creates the extension and its context, ActionScript calls the context's
 * functions by name, and results come back as status events.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellAdobeAirTest {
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
    }

    /**
     * Lets this test's background work end (the token and caching strategy exchange that initialize
     * starts, the db thread) before the next test forgets the SDK's state, so no late task binds
     * the SDK to this test's app again.
     */
    @After
    public void settle() throws InterruptedException {
        if (TapsellSharedPreferences.getInstance().getDeveloperKey(activity) != null)
            SdkTestSupport.await(() -> server.requests("/strategies/caching").stream().anyMatch(r -> r.validToken));
        Thread.sleep(300);
        SdkTestSupport.drainDbThread();
    }

    private FREObject call(String function, FREObject... args) {
        return context.getFunctions().get(function).call(context, args);
    }

    private static FREObject str(String s) {
        return FREObject.newObject(s);
    }

    private static FREObject bool(boolean b) {
        return FREObject.newObject(b);
    }

    /** Waits for the first status event with this code and returns it. */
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

    private int count(String code) {
        int n = 0;
        for (FREContext.StatusEvent e : context.getStatusEvents())
            if (e.code.equals(code))
                n++;
        return n;
    }

    private static JsonObject json(FREContext.StatusEvent e) {
        return JsonParser.parseString(e.level).getAsJsonObject();
    }

    private void grantReadPhoneState() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void declareReadPhoneState() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Test
    public void initializeStoresTheKeyAndStartsTheEngine() {
        call("initialize", str("app-key"));
        assertEquals("app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        SdkTestSupport.await(() -> !server.requests("/strategies/caching").isEmpty());
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        call("setDebugMode", bool(true));
        assertTrue(call("isDebugMode").getAsBool());
        call("setDebugMode", bool(false));
        assertFalse(call("isDebugMode").getAsBool());

        call("setAppUserId", str("player-1"));
        assertEquals("player-1", call("getAppUserId").getAsString());

        call("setAutoHandlePermissions", bool(true));
        assertEquals(0, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));
        declareReadPhoneState();
        call("setAutoHandlePermissions", bool(true));
        assertEquals(1, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));

        assertEquals("3.0.27", call("getVersion").getAsString());
    }

    @Test
    public void bandwidthLimitsChangeWhatTheDownloaderIsAllowed() {
        call("setMaxAllowedBandwidthUsage", FREObject.newObject(50000));
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BYTES_PER_SECOND, 50000L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        call("setMaxAllowedBandwidthUsagePercentage", FREObject.newObject(30));
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BANDWITH_PERCENTAGE, 30L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        call("clearBandwidthUsageConstrains");
        SdkTestSupport.drainDbThread();
        assertNull(DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
    }

    @Test
    public void requestedAdIsAvailableShownAndFinished() {
        grantReadPhoneState();
        call("initialize", str("app-key"));
        call("requestAd", str("zone-cached"), bool(true));
        JsonObject available = json(awaitEvent("TSDirectOnAdAvailable"));
        assertEquals("zone-cached", available.get("zoneId").getAsString());
        String adId = available.get("adId").getAsString();

        call("showAd", str(adId), bool(true), bool(false), FREObject.newObject(2), bool(false));
        TapsellAdActivity player = SdkTestSupport.playStartedAd(activity);
        TapsellShowOptions options = (TapsellShowOptions) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_OPTIONS);
        assertTrue(options.isBackDisabled());
        assertFalse(options.isImmersiveMode());
        assertEquals(2, options.getRotationMode());
        assertFalse(options.isShowDialog());
        JsonObject finished = json(awaitEvent("TSDirectOnAdShowFinished"));
        assertEquals(adId, finished.get("adId").getAsString());
        assertEquals("zone-cached", finished.get("zoneId").getAsString());
        assertTrue(finished.get("completed").getAsBoolean());
        assertFalse(finished.get("rewarded").getAsBoolean());
    }

    @Test
    public void emptyZoneGetsNoAd() {
        grantReadPhoneState();
        call("initialize", str("app-key"));
        call("requestAd", str("zone-unknown"), bool(false));
        assertEquals("zone-unknown", awaitEvent("TSDirectOnNoAdAvailable").level);
    }

    @Test
    public void expiredAdIsReportedAndCanNoLongerBeShown() throws InterruptedException {
        grantReadPhoneState();
        call("initialize", str("app-key"));
        call("requestAd", str("zone-expiring"), bool(false));
        String adId = json(awaitEvent("TSDirectOnAdAvailable")).get("adId").getAsString();
        SdkTestSupport.drainDbThread();
        Thread.sleep(100);

        // The next request finds the stored ad expired, reports it
        call("requestAd", str("zone-expiring"), bool(false));
        JsonObject expiring = json(awaitEvent("TSDirectOnExpiring"));
        assertEquals(adId, expiring.get("adId").getAsString());
        assertEquals("zone-expiring", expiring.get("zoneId").getAsString());
        // and fetches a fresh one.
        SdkTestSupport.await(() -> count("TSDirectOnAdAvailable") == 2);

        call("showAd", str(adId), bool(false), bool(false), FREObject.newObject(0), bool(false));
        SdkTestSupport.drainDbThread();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requestBeforeInitializeIsAnError() {
        grantReadPhoneState();
        call("requestAd", str("zone-cached"), bool(true));
        JsonObject error = json(awaitEvent("TSDirectOnError"));
        assertEquals("zone-cached", error.get("zoneId").getAsString());
        assertEquals("Tapsell must be initialized before requesting ad", error.get("error").getAsString());
        assertTrue(server.requests("/suggestions/").isEmpty());
    }

    @Test
    public void deniedPermissionStillRequestsTheAd() {
        declareReadPhoneState();
        call("setAutoHandlePermissions", bool(true));
        call("initialize", str("app-key"));
        call("requestAd", str("zone-streamed"), bool(false));

        // The SDK asks for READ_PHONE_STATE; the user denies it.
        SdkTestSupport.await(() -> activity.getFragmentManager().findFragmentByTag("TapsellPermissionFragment") != null);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("TapsellPermissionFragment");
        dialog.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("zone-streamed", json(awaitEvent("TSDirectOnAdAvailable")).get("zoneId").getAsString());
    }

    @Test
    public void unknownAdIdShowsNothing() {
        grantReadPhoneState();
        call("initialize", str("app-key"));
        call("showAd", str("no-such-ad"), bool(false), bool(false), FREObject.newObject(0), bool(false));
        SdkTestSupport.drainDbThread();
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<FREContext.StatusEvent> events = context.getStatusEvents();
        assertTrue(events.toString(), events.isEmpty());
    }
}
