/*
 * Drives the AIR extension's functions by name, as ActionScript would. It checks their effect on
 * the SDK's stored settings, the downloader's bandwidth limit, the ad server's request log and the
 * status events sent back. setUp gives each test a fresh SDK, host Activity and AirHost but does
 * not call initialize, so each test chooses whether and when the SDK is initialized, and
 * requestBeforeInitializeIsAnError relies on it not being. Direct ads flow as requestAd, then
 * TSDirectOnAdAvailable with an adId, then showAd with that id; the player is then built from the
 * started intent and played to its end.
 */
package ir.tapsell.sdk;

import static ir.tapsell.sdk.AirHost.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The AIR host: the runtime creates the extension and its context, ActionScript calls the context's
 * functions by name, and results come back as status events.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellAdobeAirTest {
    private AdServer server;
    private Activity activity;
    private AirHost air;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
        air = new AirHost(activity);
    }

    /** Lets this test's background work end before the next test forgets the SDK's state. */
    @After
    public void settle() throws InterruptedException {
        air.settle();
    }

    /**
     * Wraps Java values as the FREObject arguments the extension's functions take.
     */
    private static FREObject str(String s) {
        return FREObject.newObject(s);
    }

    private static FREObject bool(boolean b) {
        return FREObject.newObject(b);
    }

    /**
     * Counts over the whole event list, so every event of that code this test has produced is
     * included.
     */
    private int count(String code) {
        int n = 0;
        for (FREContext.StatusEvent e : air.context.getStatusEvents())
            if (e.code.equals(code))
                n++;
        return n;
    }

    /**
     * Every test here that requests an ad grants this permission first, except
     * deniedPermissionStillRequestsTheAd, which lets the SDK ask for it.
     */
    private void grantReadPhoneState() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void initializeStoresTheKeyAndStartsTheEngine() {
        air.call("initialize", str("app-key"));
        assertEquals("app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        // The caching strategy is fetched after initialize returns, so the test waits for the
        // server to log that request.
        SdkTestSupport.await(() -> !server.requests("/strategies/caching").isEmpty());
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        air.call("setDebugMode", bool(true));
        assertTrue(air.call("isDebugMode").getAsBool());
        air.call("setDebugMode", bool(false));
        assertFalse(air.call("isDebugMode").getAsBool());

        air.call("setAppUserId", str("player-1"));
        assertEquals("player-1", air.call("getAppUserId").getAsString());

        // With READ_PHONE_STATE absent from the manifest, the call stores 0; once it is declared,
        // the same call stores 1.
        air.call("setAutoHandlePermissions", bool(true));
        assertEquals(0, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));
        SdkTestSupport.declareReadPhoneState(activity);
        air.call("setAutoHandlePermissions", bool(true));
        assertEquals(1, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));

        assertEquals("3.0.27", air.call("getVersion").getAsString());
    }

    @Test
    public void bandwidthLimitsChangeWhatTheDownloaderIsAllowed() {
        // Each limit is written on the db thread, so the thread is drained before reading it back.
        // A later setting replaces the earlier one: 50000 bytes per second becomes 30 percent, and
        // clearing leaves no limit (null).
        air.call("setMaxAllowedBandwidthUsage", FREObject.newObject(50000));
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BYTES_PER_SECOND, 50000L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        air.call("setMaxAllowedBandwidthUsagePercentage", FREObject.newObject(30));
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BANDWITH_PERCENTAGE, 30L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        air.call("clearBandwidthUsageConstrains");
        SdkTestSupport.drainDbThread();
        assertNull(DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
    }

    /** The codes of the status events whose payload names the zone, in the order sent. */
    private List<String> codesOf(String zoneId) {
        // An event names the zone when its JSON level contains the quoted zone id. No-ad events,
        // whose level is the bare id, are not matched, and every matched event must carry an adId
        // or the get below fails.
        List<String> codes = new ArrayList<>();
        for (FREContext.StatusEvent e : air.context.getStatusEvents())
            if (e.level.contains("\"" + zoneId + "\""))
                codes.add(e.code + " " + json(e).get("adId").getAsString());
        return codes;
    }

    @Test
    public void requestedAdsAreOpenedFinishedAndClosedInTurn() {
        grantReadPhoneState();
        air.call("initialize", str("app-key"));
        // The same flow runs for a cached request (second argument true, only for zone-cached) and
        // a streamed one (false).
        for (String zone : new String[]{"zone-cached", "zone-streamed"}) {
            air.call("requestAd", str(zone), bool(zone.equals("zone-cached")));
            SdkTestSupport.await(() -> codesOf(zone).size() == 1);
            // This zone's loop starts after the previous zone's four events, so its available
            // event is the newest one and its adId is read from the last event.
            String adId = json(air.context.getStatusEvents().get(air.context.getStatusEvents().size() - 1)).get("adId").getAsString();

            // The flags after the id map onto the options checked below: back disabled true,
            // immersive false, rotation 2, show dialog false.
            air.call("showAd", str(adId), bool(true), bool(false), FREObject.newObject(2), bool(false));
            TapsellAdActivity player = SdkTestSupport.playStartedAd(activity);
            TapsellShowOptions options = (TapsellShowOptions) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_OPTIONS);
            assertTrue(options.isBackDisabled());
            assertFalse(options.isImmersiveMode());
            assertEquals(2, options.getRotationMode());
            assertFalse(options.isShowDialog());
            // Opened, finished and closed arrive after playback, bringing this zone's events from
            // one to four.
            SdkTestSupport.await(() -> codesOf(zone).size() == 4);
            assertEquals(List.of("TSDirectOnAdAvailable " + adId, "TSDirectOnOpened " + adId,
                    "TSDirectOnAdShowFinished " + adId, "TSDirectOnClosed " + adId), codesOf(zone));
        }
        // The show-finished payload marks the play-through as completed but not rewarded.
        JsonObject finished = json(air.find("TSDirectOnAdShowFinished"));
        assertTrue(finished.get("completed").getAsBoolean());
        assertFalse(finished.get("rewarded").getAsBoolean());
    }

    @Test
    public void emptyZoneGetsNoAd() {
        grantReadPhoneState();
        air.call("initialize", str("app-key"));
        air.call("requestAd", str("zone-unknown"), bool(false));
        // The no-ad event's level is the bare zone id.
        assertEquals("zone-unknown", air.awaitEvent("TSDirectOnNoAdAvailable").level);
    }

    @Test
    public void expiredAdIsReportedAndCanNoLongerBeShown() {
        grantReadPhoneState();
        air.call("initialize", str("app-key"));
        air.call("requestAd", str("zone-expiring"), bool(false));
        String adId = json(air.awaitEvent("TSDirectOnAdAvailable")).get("adId").getAsString();

        // The ad expires unshown and is reported; the next request fetches a fresh one.
        JsonObject expiring = json(air.awaitEvent("TSDirectOnExpiring"));
        assertEquals(adId, expiring.get("adId").getAsString());
        assertEquals("zone-expiring", expiring.get("zoneId").getAsString());
        air.call("requestAd", str("zone-expiring"), bool(false));
        // Waits by count rather than awaitEvent because the first AdAvailable is still among the
        // events.
        SdkTestSupport.await(() -> count("TSDirectOnAdAvailable") == 2);

        // The expired id is shown after a fresh ad arrived, and no player is started. The db
        // thread is drained before checking.
        air.call("showAd", str(adId), bool(false), bool(false), FREObject.newObject(0), bool(false));
        SdkTestSupport.drainDbThread();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requestBeforeInitializeIsAnError() {
        grantReadPhoneState();
        // Without initialize, the error names the zone and no suggestion request reaches the
        // server.
        air.call("requestAd", str("zone-cached"), bool(true));
        JsonObject error = json(air.awaitEvent("TSDirectOnError"));
        assertEquals("zone-cached", error.get("zoneId").getAsString());
        assertEquals("Tapsell must be initialized before requesting ad", error.get("error").getAsString());
        assertTrue(server.requests("/suggestions/").isEmpty());
    }

    @Test
    public void deniedPermissionStillRequestsTheAd() {
        // Declared but not granted, with auto-handling on, so the SDK shows
        // TapsellPermissionFragment when the ad is requested.
        SdkTestSupport.declareReadPhoneState(activity);
        air.call("setAutoHandlePermissions", bool(true));
        air.call("initialize", str("app-key"));
        air.call("requestAd", str("zone-streamed"), bool(false));

        // The SDK asks for READ_PHONE_STATE; the user denies it.
        SdkTestSupport.await(() -> activity.getFragmentManager().findFragmentByTag("TapsellPermissionFragment") != null);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("TapsellPermissionFragment");
        // The denial is delivered straight to the fragment's result callback, and the ad is still
        // requested and reported available.
        dialog.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("zone-streamed", json(air.awaitEvent("TSDirectOnAdAvailable")).get("zoneId").getAsString());
    }

    @Test
    public void unknownAdIdShowsNothing() {
        grantReadPhoneState();
        air.call("initialize", str("app-key"));
        // An unknown id starts no player and sends no status event at all, not even an error.
        air.call("showAd", str("no-such-ad"), bool(false), bool(false), FREObject.newObject(0), bool(false));
        SdkTestSupport.drainDbThread();
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<FREContext.StatusEvent> events = air.context.getStatusEvents();
        assertTrue(events.toString(), events.isEmpty());
    }
}
