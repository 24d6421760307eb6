/*
 * Exercises TapsellUnity, whose calls take no context and report to the game through UnityPlayer
 * messages. setUp clears the recorded messages, sets UnityPlayer.currentActivity to the fresh
 * activity, initializes with a key and drains the database thread. awaitMessage waits until find
 * sees a message for a method whose text holds an optional part. It then checks that the message
 * went to the TapsellManager game object and parses it as JSON. json builds expected text with
 * keys in the given order, so whole objects can be compared as strings. Tests cover setup, direct
 * ads, standard and native banners, and the native video path through TapsellNativeManager.
 */
package ir.tapsell.sdk;

import static ir.tapsell.sdk.SdkTestSupport.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.nativeads.TapsellNativeManager;
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAdRequestListener;
import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A Unity game's jobs through TapsellUnity, as the C# plugin calls it; results are read from what
 * the UnityPlayer stand-in recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellUnityTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
        // messages is static, so it is cleared before each test; otherwise an earlier test's
        // message could match awaitMessage.
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = activity;
        assertTrue(TapsellUnity.initialize("unity-app-key"));
        SdkTestSupport.drainDbThread();
    }

    /**
     * Matches the first message sent to the method, whatever its text.
     */
    private static JsonObject awaitMessage(String method) {
        return awaitMessage(method, "");
    }

    /** The first message to this method whose text holds the given part, once it is sent. */
    private static JsonObject awaitMessage(String method, String part) {
        // The lambda's result is not kept, so find scans again from the start after the wait to
        // get the matched message.
        SdkTestSupport.await(() -> find(method, part) != null);
        return JsonParser.parseString(find(method, part).message).getAsJsonObject();
    }

    private static UnityPlayer.Message find(String method) {
        return find(method, "");
    }

    private static UnityPlayer.Message find(String method, String part) {
        // The scan follows send order, so the first match wins. A later message for the same
        // method needs a distinguishing part to be picked.
        for (UnityPlayer.Message m : UnityPlayer.messages)
            if (m.methodName.equals(method) && m.message.contains(part)) {
                // Every matched message must be addressed to TapsellManager; otherwise the test
                // fails here rather than silently matching.
                assertEquals("TapsellManager", m.gameObject);
                return m;
            }
        return null;
    }

    /**
     * Keys and values alternate: json("zoneId", "z") gives {"zoneId":"z"}. Gson keeps insertion
     * order, so expected keys must be listed in the order the SDK writes them. An odd argument
     * count runs past the end of the array.
     */
    private static String json(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return o.toString();
    }

    @Test
    public void setUpFromUnity() {
        assertTrue(new TapsellInjector().getDirectCommunicationService() instanceof TapsellUnity);
        assertEquals("unity-app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        TapsellUnity.setDebugMode(true);
        assertTrue(TapsellUnity.isDebugMode());
        TapsellUnity.setAppUserId("player-7");
        assertEquals("player-7", TapsellUnity.getAppUserId());
        // Passing 2 reads back 0 from shared preferences, the same mapping the Qt module shows.
        TapsellUnity.setPermissionHandlerConfig(2);
        assertEquals(0, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));
        TapsellUnity.setMaxAllowedBandwidthUsage(50000);
        // Each bandwidth setter writes on the database thread, so it is drained before
        // DownloadConfig is read.
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BYTES_PER_SECOND, 50000L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellUnity.setMaxAllowedBandwidthUsagePercentage(30);
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BANDWITH_PERCENTAGE, 30L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellUnity.clearBandwidthUsageConstrains();
        SdkTestSupport.drainDbThread();
        assertNull(DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        assertEquals("3.1.1", TapsellUnity.getVersion());
    }

    @Test
    public void directAdIsRequestedShownAndItsEventsReachUnity() {
        assertTrue(TapsellUnity.requestAd("zone-streamed", false));
        JsonObject available = awaitMessage("NotifyAdAvailable");
        assertEquals("zone-streamed", available.get("zoneId").getAsString());
        String adId = available.get("adId").getAsString();
        assertTrue(TapsellUnity.requestAd("zone-empty", true));
        assertEquals(json("zoneId", "zone-empty"), awaitMessage("NotifyNoAdAvailable").toString());

        TapsellUnity.showAd(adId, false, true, 1, false);
        TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
        assertTrue(((TapsellShowOptions) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_OPTIONS)).isImmersiveMode());
        String adMessage = json("adId", adId, "zoneId", "zone-streamed");
        assertEquals(adMessage, awaitMessage("NotifyOpened").toString());
        // While the player is still open, no close message may have been sent.
        assertNull(find("NotifyClosed"));
        SdkTestSupport.playToEnd(player);
        // This is written out by hand because json only adds string values, while completed and
        // rewarded are booleans.
        assertEquals("{\"adId\":\"" + adId + "\",\"zoneId\":\"zone-streamed\",\"completed\":true,\"rewarded\":false}",
                awaitMessage("NotifyAdShowFinished").toString());
        assertEquals(adMessage, awaitMessage("NotifyClosed").toString());

        // A video the server refuses, a stored ad past its time, then no network.
        assertTrue(TapsellUnity.requestAd("zone-broken-video", true));
        assertEquals(json("error", "Could not download the ad's video", "zoneId", "zone-broken-video"), awaitMessage("NotifyError").toString());
        TapsellUnity.requestAd("zone-expiring", false);
        // The part is needed because the first NotifyAdAvailable in the list is still the
        // zone-streamed one.
        String expiring = awaitMessage("NotifyAdAvailable", "zone-expiring").get("adId").getAsString();
        TapsellUnity.requestAd("zone-expiring", false);
        assertEquals(json("adId", expiring, "zoneId", "zone-expiring"), awaitMessage("NotifyExpiring").toString());
        SdkTestSupport.goOffline(activity);
        TapsellUnity.requestAd("zone-streamed", false);
        // Picked by zone: the expired ad's replacement may still be on its way.
        assertEquals(json("zoneId", "zone-streamed"), awaitMessage("NotifyNoNetwork", "zone-streamed").toString());
    }

    @Test
    public void standardBannerIsFilledHiddenAndShownAgain() throws Exception {
        TapsellUnity.requestBannerAd("zone-banner-1", 1, 1, 5);
        assertEquals(json("zoneId", "zone-banner-1"), awaitMessage("NotifyBannerRequestFilled").toString());
        TapsellBannerView banner = SdkTestSupport.find(activity.getWindow().getDecorView(), TapsellBannerView.class);
        // The main looper is run a second ahead so any posted visibility change has happened
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, banner.getVisibility());

        TapsellUnity.hideBannerAd("zone-banner-1");
        assertEquals(json("zoneId", "zone-banner-1"), awaitMessage("NotifyHideBanner").toString());
        // The banner found before is the one hidden; it stays the same instance and is set GONE.
        assertEquals(View.GONE, banner.getVisibility());
        TapsellUnity.showBannerAd("zone-banner-1");
        // Pending main-looper tasks are run so the show request has taken effect before visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Asked again from Unity's own thread: the first banner makes way for a new one.
        Executors.newSingleThreadExecutor().submit(() -> TapsellUnity.requestBannerAd("zone-banner-1", 1, 1, 5)).get();
        // A second filled message means the repeated request has finished, so the first banner's
        // parent can be checked.
        SdkTestSupport.await(() -> UnityPlayer.messages.stream().filter(m -> m.methodName.equals("NotifyBannerRequestFilled")).count() == 2);
        assertNull(banner.getParent());

        TapsellUnity.requestBannerAd("zone-empty", 1, 2, 3);
        assertEquals(json("zoneId", "zone-empty"), awaitMessage("NotifyBannerNoAdAvailable").toString());
    }

    @Test
    public void hidingABannerBeforeItsFillChangesNothing() {
        // The hide comes straight after the request, before any fill. The later fill must leave
        // the banner visible, and no hide message may be sent.
        TapsellUnity.requestBannerAd("zone-banner-2", 1, 2, 4);
        TapsellUnity.hideBannerAd("zone-banner-2");
        awaitMessage("NotifyBannerRequestFilled");
        // This idles the main looper so any posted hide would have run before the absence of a
        // hide message is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find("NotifyHideBanner"));
        assertEquals(View.VISIBLE, SdkTestSupport.find(activity.getWindow().getDecorView(), TapsellBannerView.class).getVisibility());
    }

    @Test
    public void nativeBannerIsFilledShownAndClicked() {
        TapsellUnity.requestNativeBannerAd("zone-native-1");
        JsonObject filled = awaitMessage("NotifyNativeBannerRequestFilled");
        String adId = filled.get("adId").getAsString();
        String root = server.getRootUrl();
        assertEquals(json("zoneId", "zone-native-1", "adId", adId, "title", "Native ad one",
                "description", "A native banner drawn by the game", "iconUrl", root + "/trackers/icon/native-1.png",
                "callToActionText", "Install", "portraitImageUrl", root + "/trackers/image/native-1-portrait.png",
                "landscapeImageUrl", root + "/trackers/image/native-1-landscape.png"), filled.toString());
        // The delivered native banner is kept in TapsellUnity's cache under its id.
        assertTrue(TapsellUnity.getCachedUnityNativeBannerAds().containsKey(adId));
        // The two states may be stored in either order. The test waits on the count and then
        // checks the contents without order.
        SdkTestSupport.await(() -> states(adId).size() == 2);
        assertTrue(states(adId).containsAll(List.of(BaseAdSuggestion.STATE_FILLED, BaseAdSuggestion.STATE_DOING)));

        TapsellUnity.onNativeBannerAdShown(adId);
        SdkTestSupport.await(() -> states(adId).size() == 3);
        // After shown, DONE is the third stored state, at index 2.
        assertEquals(BaseAdSuggestion.STATE_DONE, (int) states(adId).get(2));

        TapsellUnity.onNativeBannerAdClicked(adId);
        // Two requests under this ad's third-party tracker path are awaited before the started
        // intent is read.
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-1/").size() == 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(root + "/trackers/click/native-1", opened.getDataString());
    }

    @Test
    public void theDoneStateIsReportedOnceWhateverTheHostCalls() throws InterruptedException {
        TapsellUnity.requestNativeBannerAd("zone-native-2");
        String adId = awaitMessage("NotifyNativeBannerRequestFilled").get("adId").getAsString();
        // Click, shown, click: whatever order the host uses, DONE must be stored just once.
        TapsellUnity.onNativeBannerAdClicked(adId);
        TapsellUnity.onNativeBannerAdShown(adId);
        TapsellUnity.onNativeBannerAdClicked(adId);
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-2/").size() == 4
                && states(adId).contains(BaseAdSuggestion.STATE_DONE));
        // The pause lets any late duplicate DONE write land before the count.
        Thread.sleep(300);
        assertEquals(1, states(adId).stream().filter(s -> s == BaseAdSuggestion.STATE_DONE).count());
    }

    @Test
    public void unknownNativeAdIdsAreIgnored() throws InterruptedException {
        // For unknown ids, neither call may start an activity, ask for ads or hit a tracker.
        TapsellUnity.onNativeBannerAdShown("no-such-ad");
        TapsellUnity.onNativeBannerAdClicked("no-such-ad");
        Thread.sleep(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.requests("/suggestions/").isEmpty());
        assertTrue(server.requests("/trackers/").isEmpty());

        // Afterwards, a real empty zone must still get its no-ad message.
        TapsellUnity.requestNativeBannerAd("zone-empty");
        assertEquals(json("zoneId", "zone-empty"), awaitMessage("NotifyNativeBannerNoAdAvailable").toString());
    }

    @Test
    public void nativeVideoSuggestionsReachTheListener() {
        // Both lists are written from SDK callbacks and read by the waiting test thread.
        List<NativeVideoAdSuggestion> received = new CopyOnWriteArrayList<>();
        List<String> empty = new CopyOnWriteArrayList<>();
        TapsellNativeVideoAdRequestListener listener = new TapsellNativeVideoAdRequestListener() {
            @Override
            public void onAdAvailable(NativeVideoAdSuggestion adSuggestion) {
                received.add(adSuggestion);
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onNoAdAvailable() {
                empty.add("none");
            }

            @Override
            public void onNoNetwork() {
            }
        };
        // Both requests go out together, one to a zone with a video ad and one to an empty zone,
        // and they share one listener.
        TapsellNativeManager.getNativeVideoAd(activity, "zone-native-video", listener);
        TapsellNativeManager.getNativeVideoAd(activity, "zone-empty", listener);
        SdkTestSupport.await(() -> received.size() == 1 && empty.size() == 1);
        // The suggestion's creative must carry the server's video URL and call-to-action text.
        assertEquals(server.getRootUrl() + "/videos/native-video.mp4", received.get(0).getCreative().getVideoUrl());
        assertEquals("Watch more", received.get(0).getCreative().getCallToActionText());
    }
}
