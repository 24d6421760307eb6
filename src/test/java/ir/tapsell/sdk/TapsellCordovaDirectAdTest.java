/*
 * Drives the Cordova entry points of the SDK end to end under Robolectric and checks what the
 * server recorded, what the database holds and which callbacks came. Each test starts from a fresh
 * SDK, and every callback of the registered TapsellCordovaListener becomes one line of text in
 * events. Tests wait for the line they expect, then read the server's request log. setUp
 * initializes with a key, waits until the caching-strategy request is answered, then clears the
 * log, so each test's counts start at zero. Some tests drive InternetCacher directly against a
 * local HttpServer whose responses wait on a latch, so downloads can be observed while still in
 * flight.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.core.PermissionDialog;
import ir.tapsell.sdk.core.PermissionBus;
import ir.tapsell.sdk.core.PermissionListener;
import ir.tapsell.sdk.networkcacheutils.FileCache;
import ir.tapsell.sdk.networkcacheutils.InternetCacher;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Direct ads from Cordova: requesting an ad for a zone and showing it by id, through TapsellCordova
 * as the plugin calls it, with the stand-in server behind.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellCordovaDirectAdTest {
    private AdServer server;
    private Activity activity;
    /**
     * Each entry is the callback name followed by its space-separated arguments, e.g. "available
     * zone-streamed ad-7". It is a CopyOnWriteArrayList because it may be added to from other
     * threads while the test thread scans it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
        // Every callback is turned into one line of events. onError records only the zone and
        // drops the message, so tests match errors by zone alone.
        TapsellCordova.setCordovaListener(new TapsellCordovaListener() {
            @Override
            public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
                events.add("finished " + zoneId + " " + adId + " " + completed + " " + rewarded);
            }

            @Override
            public void onAdAvailable(String zoneId, String adId) {
                events.add("available " + zoneId + " " + adId);
            }

            @Override
            public void onError(String zoneId, String message) {
                events.add("error " + zoneId);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                events.add("noAd " + zoneId);
            }

            @Override
            public void onNoNetwork(String zoneId) {
                events.add("noNetwork " + zoneId);
            }

            @Override
            public void onExpiring(String zoneId, String adId) {
                events.add("expiring " + zoneId + " " + adId);
            }

            @Override
            public void onClosed(String zoneId, String adId) {
                events.add("closed " + zoneId + " " + adId);
            }

            @Override
            public void onOpened(String zoneId, String adId) {
                events.add("opened " + zoneId + " " + adId);
            }
        });
        TapsellCordova.initialize(activity, "app-key");
        // Initialize fetches the first token (its caching-strategy request gets 401 without one).
        SdkTestSupport.await(() -> answered("/strategies/caching") == 1);
        // Clearing the log here leaves only the test's own traffic, so a count such as
        // answered("/suggestions/") starts at zero.
        server.clearRequests();
    }

    /** The requests below the path prefix that the server answered with 200. */
    private int answered(String pathPrefix) {
        // Only 200 responses are counted, so a request rejected with 401 and then retried counts
        // once.
        int n = 0;
        for (AdServer.Recorded r : server.requests(pathPrefix))
            if (r.status == 200)
                n++;
        return n;
    }

    /**
     * The latest dialog is cast to AlertDialog. The main looper is idled after the click so the
     * button's handler, and anything it posts, runs before the test asserts.
     */
    private static void click(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the first event that starts with prefix and returns the words after it. */
    private String[] awaitEvent(String prefix) {
        // Given "available zone-streamed ad-7" and the prefix "available zone-streamed", the
        // result is ["ad-7"]. When the prefix already holds every word, the result is one empty
        // string.
        return SdkTestSupport.awaitLine(events, prefix).substring(prefix.length()).trim().split(" ");
    }

    /**
     * The ad id is the first word after the zone in the first matching "available" line. A test
     * that requests the same zone twice must clear events in between, or it gets the old line
     * back.
     */
    private String requestAndAwaitAd(String zoneId, boolean cached) {
        TapsellCordova.requestAd(activity, zoneId, cached);
        return awaitEvent("available " + zoneId)[0];
    }

    /** Shows the ad by id and builds the player from the intent the SDK started. */
    private TapsellAdActivity showAd(String adId, boolean backDisabled, boolean showDialog) {
        // The fourth and fifth arguments are left false and 0 here.
        // theImmersiveAndRotationOptionsSetTheWindow sets them to true and 2.
        TapsellCordova.showAd(activity, adId, backDisabled, false, 0, showDialog);
        return SdkTestSupport.openStartedPlayer(activity);
    }

    /**
     * Only reports answered with 200 count, and each one's JSON body is read for its newState.
     */
    private static boolean hasState(List<AdServer.Recorded> reports, int state) {
        for (AdServer.Recorded r : reports)
            if (r.status == 200 && r.json().get("newState").getAsInt() == state)
                return true;
        return false;
    }

    @Test
    public void cachedRequestDownloadsTheVideoBeforeTheAdIsAvailable() {
        String adId = requestAndAwaitAd("zone-cached", true);
        // A cached request sends clientRequestedCacheType 1; the streamed test below expects 2.
        assertEquals(1, server.requests("/suggestions/").get(0).json().get("clientRequestedCacheType").getAsInt());
        // awaitEvent has already returned, so the video was fetched before the ad was announced as
        // available.
        assertFalse(server.requests("/videos/cached-1.mp4").isEmpty());
        TapsellAd ad = TapsellDatabase.getInstance().getCachedAds(activity)[0];
        assertEquals(adId, ad.getId());
        // For a cached ad the stored video path is a local file, not a URL.
        assertTrue(new File(ad.getVideoPath()).isFile());
    }

    /** A video server whose answers wait for the gate; each request counts arrived down. */
    private static HttpServer gatedVideoServer(CountDownLatch gate, CountDownLatch arrived) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() to build
        // the URLs.
        HttpServer gated = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without a thread pool, a handler blocked on the gate would hold up the next request. The
        // cancelling test needs four requests blocked at once.
        gated.setExecutor(Executors.newCachedThreadPool());
        gated.createContext("/", ex -> {
            // The count goes down before the wait, so the test knows a request has arrived while
            // its answer is still held back.
            arrived.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the response is still sent after this.
                Thread.currentThread().interrupt();
            }
            // The body length of 4096 is what the length assertions of the download tests expect.
            ex.sendResponseHeaders(200, 4096);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[4096]);
            }
        });
        gated.start();
        return gated;
    }

    @Test
    public void aDownloadWithoutAListenerHoldsItsUrlUntilItEnds() throws Exception {
        CountDownLatch gate = new CountDownLatch(1), arrived = new CountDownLatch(1);
        HttpServer gated = gatedVideoServer(gate, arrived);
        String url = "http://127.0.0.1:" + gated.getAddress().getPort() + "/videos/held.mp4";
        File[] got = new File[1];
        // getFile blocks until the download ends, so it runs on its own thread and hands its
        // result back through the one-element array.
        Thread caller = new Thread(() -> got[0] = InternetCacher.getInstance().getFile(activity, url, FileCache.getVideoCacheOptions(activity), "held"));
        caller.start();
        // Waiting for the arrival makes sure the download is in progress when the URL is checked.
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // While it runs, another request for the URL waits for it.
        assertTrue(InternetCacher.getInstance().isDownloadBeingPerformedForURL(url));
        gate.countDown();
        caller.join(10000);
        assertEquals(4096, got[0].length());
        // Once the download has ended, the URL is no longer marked as being downloaded.
        assertFalse(InternetCacher.getInstance().isDownloadBeingPerformedForURL(url));
        gated.stop(0);
    }

    @Test
    public void aRecacheReplacesTheStoredFileWithTheNewDownload() throws Exception {
        FileCache.CacheOptions options = FileCache.getVideoCacheOptions(activity);
        options.getDirectory().mkdirs();
        // A 5-byte "stale" file is stored under the same key that the recache uses.
        Files.write(new File(options.getDirectory(), "recached").toPath(), "stale".getBytes());
        File got = InternetCacher.getInstance().reCacheAndGetFile(activity, server.getRootUrl() + "/videos/recached.mp4", options, "recached");
        // 4096 is the downloaded body's length, so the 5 stored bytes were replaced rather than
        // returned.
        assertEquals(4096, got.length());
    }

    @Test
    public void cancellingFailsRunningAndQueuedDownloadsAndFreesTheirUrls() throws Exception {
        // Four downloads run at once; the fifth waits in the queue.
        CountDownLatch gate = new CountDownLatch(1), arrived = new CountDownLatch(4);
        HttpServer gated = gatedVideoServer(gate, arrived);
        List<String> failed = new CopyOnWriteArrayList<>();
        InternetCacher.FileDownloadListener listener = new InternetCacher.FileDownloadListener() {
            @Override
            public void onFileDownloaded(String url, File file) {
            }

            @Override
            public void onNoNetwork(String url) {
            }

            @Override
            public void onDownloadFailed(String url) {
                failed.add(url);
            }
        };
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            urls.add("http://127.0.0.1:" + gated.getAddress().getPort() + "/videos/cancelled-" + i + ".mp4");
            // Each URL and key is distinct, so no download waits on another for the same URL.
            InternetCacher.getInstance().getFileAsync(activity, urls.get(i), FileCache.getVideoCacheOptions(activity), "cancelled-" + i, listener);
        }
        // All four arrivals mean four downloads are blocked at the gate, with the fifth still
        // queued.
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // Cancelling happens before the gate opens, so the four running downloads are cancelled
        // mid-transfer.
        InternetCacher.getInstance().cancelAllTasks();
        gate.countDown();
        // All five report a failure, both the four that were running and the queued one.
        SdkTestSupport.await(() -> failed.size() == 5);
        for (String url : urls)
            assertFalse(InternetCacher.getInstance().isDownloadBeingPerformedForURL(url));
        gated.stop(0);
    }

    @Test
    public void streamedRequestReportsTheAdWithItsStreamUrl() {
        String adId = requestAndAwaitAd("zone-streamed", false);
        assertEquals(2, server.requests("/suggestions/").get(0).json().get("clientRequestedCacheType").getAsInt());
        // A streamed ad downloads no video; the player later gets the server URL.
        assertTrue(server.requests("/videos/").isEmpty());
        TapsellAd ad = TapsellDatabase.getInstance().getCachedAds(activity)[0];
        assertEquals(adId, ad.getId());
        assertEquals(server.getRootUrl() + "/videos/streamed.mp4", ad.getVideoPath());
    }

    @Test
    public void aZoneWithoutAdsGetsNoAd() {
        TapsellCordova.requestAd(activity, "zone-unknown", false);
        awaitEvent("noAd zone-unknown");
    }

    @Test
    public void withoutANetworkTheRequestReportsNoNetwork() {
        SdkTestSupport.goOffline(activity);
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        awaitEvent("noNetwork zone-streamed");
        // Without a network, the request stops before any suggestion is asked for.
        assertTrue(server.requests("/suggestions/").isEmpty());
    }

    @Test
    public void aCachedAdWhoseVideoCannotBeDownloadedIsAnError() {
        TapsellCordova.requestAd(activity, "zone-broken-video", true);
        awaitEvent("error zone-broken-video");
        // firstLine returns null here because no "available" line was ever recorded for the failed
        // zone.
        assertNull(SdkTestSupport.firstLine(events, "available"));
    }

    @Test
    public void anExpiredAdIsReportedExpiringAndReplaced() {
        String first = requestAndAwaitAd("zone-expiring", false);
        // The ad first handed out for this zone is the one later reported as expiring.
        assertEquals(first, awaitEvent("expiring zone-expiring")[0]);
        // Cleared so the next awaitEvent finds the second "available" line, not the first.
        events.clear();
        assertFalse(first.equals(requestAndAwaitAd("zone-expiring", false)));
        // Two answered suggestion requests, one for each ad, show that the replacement came from
        // the server.
        assertEquals(2, answered("/suggestions/"));
    }

    @Test
    public void aValidStoredAdIsReportedWithoutAskingTheServer() {
        String first = requestAndAwaitAd("zone-streamed", false);
        events.clear();
        assertEquals(first, requestAndAwaitAd("zone-streamed", false));
        // The count stays at 1 because the second ad came from storage.
        assertEquals(1, answered("/suggestions/"));
    }

    @Test
    public void aRequestWithARejectedTokenFetchesANewOneAndRetries() {
        // Makes the server reject the token the SDK holds, so the next suggestion request gets a
        // 401.
        server.forgetTokens();
        requestAndAwaitAd("zone-streamed", false);
        List<AdServer.Recorded> log = server.requests();
        List<AdServer.Recorded> suggestions = server.requests("/suggestions/");
        assertEquals(401, suggestions.get(0).status);
        assertEquals(200, suggestions.get(1).status);
        assertTrue(suggestions.get(1).validToken);
        // The token request is located in the full log. The check then requires the order:
        // rejected suggestion, then token fetch, then retried suggestion.
        int tokenAt = log.indexOf(server.requests("/token/").get(0));
        assertTrue(log.indexOf(suggestions.get(0)) < tokenAt && tokenAt < log.indexOf(suggestions.get(1)));
    }

    @Test
    public void beforeInitializeTheCordovaRequestIsOnlyLoggedAndTheListenerOfAnAppHearsTheError() {
        // As before initialize: no key is stored.
        TapsellSharedPreferences.getInstance().setDeveloperKey(activity, null);
        // Made with no key stored; it must produce no event and no server request.
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        String[] error = new String[1];
        TapsellPlatformController.requestAd(activity, "zone-streamed", new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
            @Override
            public void onError(String message) {
                error[0] = message;
            }

            @Override
            public void onAdAvailable(TapsellAd ad) {
            }

            @Override
            public void onNoAdAvailable() {
            }

            @Override
            public void onNoNetwork() {
            }

            @Override
            public void onExpiring(TapsellAd ad) {
            }
        });
        // The platform call reports its failure through the listener, with the message checked
        // below.
        SdkTestSupport.await(() -> error[0] != null);
        assertEquals("Tapsell must be initialized before requesting ad", error[0]);
        SdkTestSupport.drainDbThread();
        // The Cordova call produced no Cordova callback, and neither request reached
        // /suggestions/.
        assertTrue(events.isEmpty());
        assertTrue(server.requests("/suggestions/").isEmpty());
    }

    @Test
    public void aRewardedAdShownByIdIsOpenedFinishedAndClosedWithItsReports() {
        String adId = requestAndAwaitAd("zone-rewarded", false);
        // The suggestion id is read before showing, because showing removes the ad from storage.
        String suggestionId = TapsellDatabase.getInstance().getCachedAds(activity)[0].getAd().getSuggestionId().toString();
        TapsellAdActivity player = showAd(adId, false, false);
        // A streamed ad is played straight from the server URL.
        assertEquals(server.getRootUrl() + "/videos/rewarded.mp4", shadowOf(SdkTestSupport.videoView(player)).getVideoPath());
        awaitEvent("opened zone-rewarded " + adId);
        // The shown ad is not offered again.
        SdkTestSupport.drainDbThread();
        assertEquals(0, TapsellDatabase.getInstance().getCachedAds(activity).length);

        SdkTestSupport.playToEnd(player);
        // The two booleans are completed and rewarded: a rewarded ad played to the end reports
        // both true.
        awaitEvent("finished zone-rewarded " + adId + " true true");
        awaitEvent("closed zone-rewarded " + adId);
        assertTrue(player.isFinishing());

        String statusPath = "/suggestions/" + suggestionId + "/status/";
        // The reports may arrive in any order, so the test polls until both status reports and the
        // single answered reward request are logged.
        SdkTestSupport.await(() -> hasState(server.requests(statusPath), 2) && hasState(server.requests(statusPath), 3)
                && answered("/suggestions/get-reward") == 1);
        assertEquals(suggestionId, server.requests("/suggestions/get-reward").get(0).json().get("suggestionId").getAsString());
    }

    @Test
    public void leavingEarlyFinishesWithoutCompletionAndTheBackKeyFollowsTheOptions() {
        String adId = requestAndAwaitAd("zone-rewarded", false);
        TapsellAdActivity player = showAd(adId, true, false);
        // With back disabled, pressing back leaves the player open.
        player.onBackPressed();
        assertFalse(player.isFinishing());

        // A second player is built from the same intent with new options: back enabled and the
        // dialog shown. This reuses the ad, which is no longer offered for showing by id.
        player = Robolectric.buildActivity(TapsellAdActivity.class, showIntentFor(player, false, true)).setup().get();
        player.onBackPressed();
        // A rewarded ad asks before it is left; resuming keeps it open, exiting closes it.
        click(android.app.AlertDialog.BUTTON_NEGATIVE);
        assertFalse(player.isFinishing());
        player.onBackPressed();
        click(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
        // Left before the end, the ad finishes with completed false but rewarded still true.
        awaitEvent("finished zone-rewarded " + adId + " false true");
        awaitEvent("closed zone-rewarded " + adId);
    }

    private static Intent showIntentFor(Activity player, boolean backDisabled, boolean showDialog) {
        TapsellShowOptions options = new TapsellShowOptions();
        options.setBackDisabled(backDisabled);
        options.setShowDialog(showDialog);
        // The original intent's extras are copied, and only EXTRA_OPTIONS is overwritten.
        return new Intent(player.getIntent()).putExtra(TapsellAdActivity.EXTRA_OPTIONS, options);
    }

    @Test
    public void theImmersiveAndRotationOptionsSetTheWindow() {
        String adId = requestAndAwaitAd("zone-streamed", false);
        // Immersive set to true and rotation mode 2 give a landscape, immersive player.
        TapsellCordova.showAd(activity, adId, false, true, 2, false);
        TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        int flags = player.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Options holding only rotation mode 1 give portrait, and the immersive flag stays clear
        // because it is left unset.
        player = Robolectric.buildActivity(TapsellAdActivity.class, new Intent(player.getIntent())
                .putExtra(TapsellAdActivity.EXTRA_OPTIONS, rotation(1))).setup().get();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(0, player.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static TapsellShowOptions rotation(int mode) {
        TapsellShowOptions options = new TapsellShowOptions();
        options.setRotationMode(mode);
        // Every other option keeps its default.
        return options;
    }

    @Test
    public void aCompletedTrackedAdIsKeptForTheInstallationCheck() {
        String adId = requestAndAwaitAd("zone-cached", true);
        TapsellAd ad = TapsellDatabase.getInstance().getCachedAds(activity)[0];
        TapsellAdActivity player = showAd(adId, false, false);
        // A cached ad plays from the downloaded local file.
        assertEquals(ad.getVideoPath(), shadowOf(SdkTestSupport.videoView(player)).getVideoPath());
        SdkTestSupport.playToEnd(player);
        // completed is true and rewarded is false for this zone's ad.
        awaitEvent("finished zone-cached " + adId + " true false");
        SdkTestSupport.drainDbThread();
        // After a completed show, the ad's suggestion is stored for the installation check, along
        // with its tracker's package name.
        assertEquals(ad.getAd().getSuggestionId(), TapsellDatabase.getInstance().getCheckAppInstallationItems(activity)[0].getSuggestionId());
        assertEquals("com.example.advertised.app", TapsellDatabase.getInstance().getCheckAppInstallationItems(activity)[0].getTracker().getPackageName());
        // A non-rewarded ad asks for no reward.
        assertTrue(server.requests("/suggestions/get-reward").isEmpty());
    }

    private void declareReadPhoneState(int mode) {
        // The permission is declared first because setPermissionHandlerConfig stores the mode only
        // when the manifest declares READ_PHONE_STATE, as the setup tests show.
        SdkTestSupport.declareReadPhoneState(activity);
        TapsellCordova.setPermissionHandlerConfig(activity, mode);
    }

    private PermissionDialog awaitPermissionDialog() {
        Fragment[] found = new Fragment[1];
        // Polls the fragment manager by tag until the dialog fragment appears; the array carries
        // it out of the lambda.
        SdkTestSupport.await(() -> (found[0] = activity.getFragmentManager().findFragmentByTag("TapsellPermissionFragment")) != null);
        return (PermissionDialog) found[0];
    }

    @Test
    public void thePermissionPromptGrantedLetsTheRequestGoOn() {
        declareReadPhoneState(1);
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        PermissionDialog dialog = awaitPermissionDialog();
        // While the prompt is open, the ad request is held and nothing has reached the server yet.
        assertTrue(server.requests("/suggestions/").isEmpty());
        // The grant is also made on the application, so a permission check after the callback sees
        // it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The result is handed straight to the fragment, as the system would after the prompt.
        dialog.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitEvent("available zone-streamed");
    }

    @Test
    public void thePermissionPromptDeniedStillLetsTheRequestGoOn() {
        declareReadPhoneState(2);
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        PermissionDialog dialog = awaitPermissionDialog();
        dialog.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Mode 2 offers the settings after a "don't ask again"; going there leaves it denied.
        click(android.app.AlertDialog.BUTTON_POSITIVE);
        // Accepting the offer starts the app's details screen in the settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Even though the permission was denied, the request still completes with an ad.
        awaitEvent("available zone-streamed");
    }

    @Test
    public void aPermissionListenerWithALargeCodeOutlivesAGarbageCollection() {
        // Called as PermissionHelper and a recreated PermissionDialog call it, each with its own
        // boxed code (under Robolectric the old fragment stays reachable, so that path can't show it).
        List<String> heard = new CopyOnWriteArrayList<>();
        // The listener is reachable only through the bus once this call returns, so the collection
        // below tests whether the bus keeps it alive.
        PermissionBus.getInstance().subscribe(200, new PermissionListener() {
            @Override
            public void onPermissionsGranted() {
                heard.add("granted");
            }

            @Override
            public void onPermissionsDenied() {
                heard.add("denied");
            }

            @Override
            public void onInvalidPermissions() {
                heard.add("invalid");
            }
        });
        System.gc();
        // The subscription is still present after the collection.
        assertTrue(PermissionBus.getInstance().isRequestingPermissions(200));
        PermissionBus.getInstance().notifyOnPermissionsGranted(200);
        // Exactly one callback came, and it was the granted one.
        assertEquals(List.of("granted"), heard);
    }

    @Test
    public void withoutAPromptModeTheRequestGoesOnWithoutThePermission() {
        declareReadPhoneState(0);
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        awaitEvent("available zone-streamed");
        // Mode 0 never adds the permission fragment, yet the request completes.
        assertNull(activity.getFragmentManager().findFragmentByTag("TapsellPermissionFragment"));
    }
}
