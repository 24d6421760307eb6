/*
 * Drives TapsellCocos2DModule the way a Cocos2d-x game's JNI side calls it, against the test ad
 * server. setUp registers a recorded TapsellCocos2DListener through TapsellCocos2D.newInstance,
 * then builds and initializes the module. Each test records what the JS, C++ or Lua native
 * listeners receive and waits for calls by prefix. awaitHeard returns the call's arguments split
 * at the bars. The tests also check what the server was sent, the states reported for each ad id
 * and which activity was started.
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
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeCppListener;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeJsListener;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeLuaListener;
import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A Cocos2d-x game's jobs through TapsellCocos2D and TapsellCocos2DModule, as the game's JNI side
 * calls them; every listener call the game would get is recorded as "method arg|arg|...".
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellCocos2DTest {
    private AdServer server;
    private Activity activity;
    private TapsellCocos2DModule module;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
        // The game listener is recorded with an empty prefix, so its calls are heard as plain
        // "method args".
        TapsellCocos2D.newInstance(recorder.record(TapsellCocos2DListener.class, ""));
        module = new TapsellCocos2DModule(activity);
        // The app key given here is what setUpFromCocos2D reads back. The drain lets initialize's
        // queued work finish first.
        module.initialize("cocos-app-key");
        SdkTestSupport.drainDbThread();
    }

    @Test
    public void setUpFromCocos2D() {
        // After newInstance, TapsellInjector hands out TapsellCocos2D as the direct communication
        // service.
        assertTrue(new TapsellInjector().getDirectCommunicationService() instanceof TapsellCocos2D);
        assertEquals("cocos-app-key", TapsellSharedPreferences.getInstance().getDeveloperKey(activity));
        module.setDebugMode(true);
        assertTrue(module.isDebugMode());
        module.setAppUserId("player-7");
        assertEquals("player-7", module.getAppUserId());
        module.setPermissionHandlerConfig(2);
        // Mode 2 is stored as 0 here, as in the B4A setup test.
        assertEquals(0, TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity));
        module.setMaxAllowedBandwidthUsage(50000);
        // Each bandwidth setting is stored asynchronously, so it is drained before being read
        // back. The later setting replaces the earlier one.
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BYTES_PER_SECOND, 50000L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        module.setMaxAllowedBandwidthUsagePercentage(30);
        SdkTestSupport.drainDbThread();
        assertEquals(Pair.create(DownloadConfig.TYPE_BANDWITH_PERCENTAGE, 30L), DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        module.clearBandwidthUsageConstrains();
        SdkTestSupport.drainDbThread();
        assertNull(DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        assertEquals(TapsellPlatformController.getVersion(), module.getVersion());
    }

    @Test
    public void directAdIsRequestedShownAndItsEventsReachTheListener() {
        module.requestAd("zone-streamed", false);
        // Index 0 of the returned arguments is the zone and index 1 is the new ad id.
        String adId = recorder.awaitHeard("onAdAvailable zone-streamed|")[1];
        module.requestAd("zone-empty", true);
        recorder.awaitHeard("onNoAdAvailable zone-empty");

        module.showAd(adId, false, true, 1, false);
        TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
        // Of the showAd arguments, only immersive mode is checked, through the options extra of
        // the started player.
        assertTrue(((TapsellShowOptions) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_OPTIONS)).isImmersiveMode());
        recorder.awaitHeard("onOpened zone-streamed|" + adId);
        SdkTestSupport.playToEnd(player);
        // The two flags reported with onAdShowFinished are checked as given, "true|false".
        recorder.awaitHeard("onAdShowFinished zone-streamed|" + adId + "|true|false");
        recorder.awaitHeard("onClosed zone-streamed|" + adId);

        // A video the server refuses, a stored ad past its time, then no network.
        module.requestAd("zone-broken-video", true);
        recorder.awaitHeard("onError zone-broken-video|Could not download the ad's video");
        module.requestAd("zone-expiring", false);
        // The first request for this zone returns an ad. The second request then reports that same
        // ad as expiring.
        String expiring = recorder.awaitHeard("onAdAvailable zone-expiring|")[1];
        module.requestAd("zone-expiring", false);
        recorder.awaitHeard("onExpiring zone-expiring|" + expiring);
        // Once offline, a request for a zone that filled earlier reports onNoNetwork.
        SdkTestSupport.goOffline(activity);
        module.requestAd("zone-streamed", false);
        recorder.awaitHeard("onNoNetwork zone-streamed");
    }

    @Test
    public void standardBannerIsFilledAtItsPlacement() {
        module.requestBannerAd(activity, "zone-banner-1", 1, 1, 4);
        // Idling the main looper attaches the banner view before the test looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        TapsellBannerView banner = SdkTestSupport.find(activity.getWindow().getDecorView(), TapsellBannerView.class);
        // The arguments 1 and 4 place the banner at TOP|RIGHT, the same gravity as in the Cordova
        // banner test.
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        SdkTestSupport.await(() -> shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Banner one"));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void nativeBannerReachesTheJsCppAndLuaListenersAndIsShownAndClicked() {
        module.requestNativeBannerAd("zone-native-1", activity, recorder.record(TapsellCocos2DNativeJsListener.class, "js."));
        // One zone, three listener kinds. The Lua form also takes four ints.
        module.requestNativeBannerAd("zone-native-1", activity, recorder.record(TapsellCocos2DNativeCppListener.class, "cpp."));
        module.requestNativeBannerAd("zone-native-1", activity, 11, 12, 13, 14, recorder.record(TapsellCocos2DNativeLuaListener.class, "lua."));
        String root = server.getRootUrl();
        String[] cpp = recorder.awaitHeard("cpp.onBannerAdAvailable ");
        String adId = cpp[1];
        // C++ gets the fields as separate arguments, in the order zone, id, title, description,
        // icon, call to action, portrait image, landscape image.
        assertEquals(Arrays.asList("zone-native-1", adId, "Native ad one", "A native banner drawn by the game",
                root + "/trackers/icon/native-1.png", "Install", root + "/trackers/image/native-1-portrait.png",
                root + "/trackers/image/native-1-landscape.png"), Arrays.asList(cpp));
        String[] lua = recorder.awaitHeard("lua.onBannerAdAvailable ");
        // Lua gets the JSON fields at index 0, and at index 1 the first of its request's four
        // ints, 11.
        assertEquals("11", lua[1]);
        JsonObject props = JsonParser.parseString(lua[0]).getAsJsonObject();
        assertEquals("Install", props.get("call_to_action_text").getAsString());
        assertEquals(root + "/trackers/image/native-1-landscape.png", props.get("landscape_static_image_url").getAsString());
        String js = recorder.awaitHeard("js.onAdAvailable ")[0];
        // JS gets one whole statement to run, naming the nativeBannerCallbacks function.
        assertTrue(js, js.startsWith("nativeBannerCallbacks.onAdAvailable(\"zone-native-1\",{\"ad_id\":\""));
        // Only the C++ ad id is followed. Handing it out reports a single doing state.
        SdkTestSupport.await(() -> states(adId).equals(List.of(BaseAdSuggestion.STATE_DOING)));

        module.nativeBannerAdShown(adId, activity);
        // Reporting the ad as shown adds the done state.
        SdkTestSupport.await(() -> states(adId).equals(List.of(BaseAdSuggestion.STATE_DOING, BaseAdSuggestion.STATE_DONE)));
        module.nativeBannerAdClicked(adId, activity);
        // Once the ad has been shown and clicked, the third-party tracker path has seen two
        // requests. The click also starts ACTION_VIEW on the click link.
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-1/").size() == 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(root + "/trackers/click/native-1", opened.getDataString());
    }

    @Test
    public void nativeVideoReachesEachListenerAndIsShownAndClicked() {
        String videoUrl = server.getRootUrl() + "/videos/native-video.mp4";
        module.requestNativeVideoAd("zone-native-video", activity, recorder.record(TapsellCocos2DNativeJsListener.class, "js."));
        module.requestNativeVideoAd("zone-native-video", activity, 21, 22, 23, 24, recorder.record(TapsellCocos2DNativeLuaListener.class, "lua."));
        module.requestNativeVideoAd("zone-native-video", activity, recorder.record(TapsellCocos2DNativeCppListener.class, "cpp."));
        String[] cpp = recorder.awaitHeard("cpp.onVideoAdAvailable ");
        // The C++ video arguments end with the video URL instead of two image URLs.
        assertEquals(Arrays.asList("zone-native-video", cpp[1], "Native video", "A video the game plays in its own view",
                server.getRootUrl() + "/trackers/icon/native-video.png", "Watch more", videoUrl), Arrays.asList(cpp));
        String[] lua = recorder.awaitHeard("lua.onVideoAdAvailable ");
        // Lua again gets the first of its four ints, 21, and the video URL in its JSON.
        assertEquals("21", lua[1]);
        assertEquals(videoUrl, JsonParser.parseString(lua[0]).getAsJsonObject().get("video_url").getAsString());
        String js = recorder.awaitHeard("js.onAdAvailable ")[0];
        assertTrue(js, js.startsWith("nativeVideoCallbacks.onAdAvailable(\"zone-native-video\",{") && js.contains("\"video_url\":\"" + videoUrl + "\""));

        String adId = cpp[1];
        SdkTestSupport.await(() -> states(adId).equals(List.of(BaseAdSuggestion.STATE_DOING)));
        module.nativeVideoAdShown(adId, activity);
        SdkTestSupport.await(() -> states(adId).equals(List.of(BaseAdSuggestion.STATE_DOING, BaseAdSuggestion.STATE_DONE)));
        module.nativeVideoAdClicked(adId, activity);
        // For the video, the third-party path has seen one request once the ad has been shown and
        // clicked.
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-video/").size() == 1);
        assertEquals(server.getRootUrl() + "/trackers/click/native-video", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theJsListenerGetsWholeStatementsWithItsValuesQuoted() {
        module.requestNativeBannerAd("zone-native-2", activity, recorder.record(TapsellCocos2DNativeJsListener.class, "js."));
        // A zone name containing a quote is used to check that values are escaped inside the
        // statement.
        module.requestNativeBannerAd("zone\"x", activity, recorder.record(TapsellCocos2DNativeJsListener.class, "js."));
        module.requestNativeBannerAd("zone-native-broken", activity, recorder.record(TapsellCocos2DNativeJsListener.class, "js."));
        String root = server.getRootUrl();
        String js = recorder.awaitHeard("js.onAdAvailable ")[0];
        // Takes the 36 characters that follow the ad_id key, assuming ids of that length.
        String adId = js.substring(js.indexOf("\"ad_id\":\"") + 9, js.indexOf("\"ad_id\":\"") + 45);
        // The whole statement is compared, so the order of the keys and the closing ");" are both
        // fixed.
        assertEquals("nativeBannerCallbacks.onAdAvailable(\"zone-native-2\",{\"ad_id\":\"" + adId
                + "\",\"title\":\"Native ad two\",\"description\":\"Another native banner\",\"icon_url\":\"" + root
                + "/trackers/icon/native-2.png\",\"call_to_action_text\":\"Open\",\"portrait_static_image_url\":\"" + root
                + "/trackers/image/native-2-portrait.png\",\"landscape_static_image_url\":\"" + root
                + "/trackers/image/native-2-landscape.png\"});", js);
        // The zone zone"x appears in the statement as "zone\"x".
        assertEquals("nativeBannerCallbacks.onNoAdAvailable(\"zone\\\"x\");", recorder.awaitHeard("js.onNoAdAvailable ")[0]);
        String error = recorder.awaitHeard("js.onError ")[0];
        // The error text starts with the failure message and the status 200, and the statement
        // still ends with ");".
        assertTrue(error, error.startsWith("nativeBannerCallbacks.onError(\"zone-native-broken\",\"Native ad request failed (200): ")
                && error.endsWith("\");"));
    }

    @Test
    public void errorsAndLuaReferencesReachTheirZone() {
        module.requestNativeBannerAd("zone-native-broken", activity, recorder.record(TapsellCocos2DNativeCppListener.class, "cpp."));
        String[] cppError = recorder.awaitHeard("cpp.onError ");
        // For C++, onError passes the message first and the zone second, the reverse of the other
        // calls.
        assertTrue(cppError[0], cppError[0].startsWith("Native ad request failed"));
        assertEquals("zone-native-broken", cppError[1]);

        TapsellCocos2DNativeLuaListener lua = recorder.record(TapsellCocos2DNativeLuaListener.class, "lua.");
        // Four requests share one Lua listener and differ only in their four ints. Each callback
        // returns one of those ints, so the ints show which request it answers.
        module.requestNativeBannerAd("zone-native-broken", activity, 1, 2, 3, 4, lua);
        module.requestNativeBannerAd("zone-empty", activity, 5, 6, 7, 8, lua);
        module.requestNativeBannerAd("zone-native-1", activity, 9, 10, 11, 12, lua);
        module.requestNativeBannerAd("zone-native-2", activity, 13, 14, 15, 16, lua);
        // onError returns the second int of the failed request: 2 from 1, 2, 3, 4.
        assertEquals("2", recorder.awaitHeard("lua.onError ")[1]);
        // onNoAdAvailable returns the third int: 7 from 5, 6, 7, 8.
        assertEquals("7", recorder.awaitHeard("lua.onNoAdAvailable ")[0]);
        SdkTestSupport.await(() -> recorder.heard().stream().filter(line -> line.startsWith("lua.onBannerAdAvailable ")).count() == 2);
        List<String> available = new ArrayList<>();
        for (String line : recorder.heard())
            if (line.startsWith("lua.onBannerAdAvailable "))
                available.add(JsonParser.parseString(line.substring(24, line.lastIndexOf('|'))).getAsJsonObject().get("title").getAsString()
                        + " -> " + line.substring(line.lastIndexOf('|') + 1));
        // The two zones may answer in either order, so the results are sorted before the
        // comparison.
        available.sort(null);
        assertEquals(List.of("Native ad one -> 9", "Native ad two -> 13"), available);
    }

    @Test
    public void aLuaRequestWhoseAnswerHoldsTwoAdsHandsTheGameOneAndReportsOneShown() throws InterruptedException {
        module.requestNativeBannerAd("zone-native-pair", activity, 1, 2, 3, 4, recorder.record(TapsellCocos2DNativeLuaListener.class, "lua."));
        String[] lua = recorder.awaitHeard("lua.onBannerAdAvailable ");
        // The Lua listener gets the first of the two ads.
        assertEquals("Pair ad one", JsonParser.parseString(lua[0]).getAsJsonObject().get("title").getAsString());
        SdkTestSupport.await(() -> server.requests("/suggestions/").stream().anyMatch(r -> r.path.endsWith("/status/")));
        // The pause and the drain give any second callback or state report time to appear before
        // the counts are read.
        Thread.sleep(300);
        SdkTestSupport.drainDbThread();
        assertEquals(1, recorder.heard().stream().filter(line -> line.startsWith("lua.")).count());
        // Exactly one status report is sent, and it is doing, for the single ad that was handed
        // out.
        assertEquals(List.of(BaseAdSuggestion.STATE_DOING), server.requests("/suggestions/").stream()
                .filter(r -> r.path.endsWith("/status/")).map(r -> r.json().get("newState").getAsInt()).collect(Collectors.toList()));
    }

    @Test
    public void theDoneStateIsReportedOnceWhateverTheGameCalls() throws InterruptedException {
        module.requestNativeBannerAd("zone-native-2", activity, recorder.record(TapsellCocos2DNativeCppListener.class, "cpp."));
        String adId = recorder.awaitHeard("cpp.onBannerAdAvailable ")[1];
        module.nativeBannerAdClicked(adId, activity);
        module.nativeBannerAdShown(adId, activity);
        module.nativeBannerAdClicked(adId, activity);
        // Two clicks and a show bring the third-party path to four requests.
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-2/").size() == 4
                && states(adId).contains(BaseAdSuggestion.STATE_DONE));
        // The pause lets any repeated done report reach the server before the count is taken.
        Thread.sleep(300);
        assertEquals(1, states(adId).stream().filter(s -> s == BaseAdSuggestion.STATE_DONE).count());
    }

    @Test
    public void unknownNativeAdIdsAreIgnored() throws InterruptedException {
        module.nativeBannerAdShown("no-such-ad", activity);
        module.nativeBannerAdClicked("no-such-ad", activity);
        module.nativeVideoAdShown("no-such-ad", activity);
        module.nativeVideoAdClicked("no-such-ad", activity);
        // These calls may work asynchronously, so the test pauses before checking that nothing
        // opened and that the server recorded no suggestion or tracker request.
        Thread.sleep(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.requests("/suggestions/").isEmpty());
        assertTrue(server.requests("/trackers/").isEmpty());
    }
}
