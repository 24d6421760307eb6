/*
 * Plays a Cocos2d-x game against the test ad server. It registers a direct-ad listener,
 * initializes a TapsellCocos2DModule on an activity, requests and shows direct ads, and places a
 * standard banner. It then requests native banner and video ads through JS, C++ and Lua listeners.
 * Each listener records its outcome in host.answers under a key: a zone for direct ads, or a name
 * such as cpp-banner or lua-101. The waits check those keys before the ids they hold are used. The
 * native ids from C++ are then reported as shown and clicked, and the test ends once two status
 * reports exist for the video ad.
 */
package ir.tapsell.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellCocos2D;
import ir.tapsell.sdk.TapsellCocos2DListener;
import ir.tapsell.sdk.TapsellCocos2DModule;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeCppListener;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeJsListener;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeLuaListener;

/**
 * Does the Cocos2d-x game's part: a TapsellCocos2DListener for direct ads, the JS, C++ and Lua
 * native listeners (Lua with the int references of its callback functions), each printing what it
 * gets, and the calls the game's JNI side makes. Run: mvn -q -Dtest=Cocos2DExample test
 */
@RunWith(RobolectricTestRunner.class)
public class Cocos2DExample {

    /** Answers are kept per zone, or per "cpp-banner" and the like. */
    private final ExampleHost host = new ExampleHost("cocos2d");

    @Test
    public void run() {
        // Printing the server's log shows its requests alongside the game's own lines.
        SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The direct-ad listener is installed before the module is built, so callbacks from the
        // direct-ad requests reach host.
        TapsellCocos2D.newInstance(new ExampleHost.DirectAdListener(host));
        TapsellCocos2DModule module = new TapsellCocos2DModule(activity);

        module.initialize("example-app-key");
        // Draining the db thread lets initialize's work land before the settings that follow.
        SdkTestSupport.drainDbThread();
        module.setDebugMode(true);
        module.setAppUserId("cocos-player-1");
        host.print("version " + module.getVersion() + ", isDebugMode " + module.isDebugMode() + ", appUserId " + module.getAppUserId());

        // Direct ads: a cached zone, a streamed zone and an empty one; the streamed ad is shown.
        host.requestAndShowDirectAds(activity, module::requestAd, adId -> module.showAd(adId, false, false, 1, false));

        // A standard banner at the top centre (vertical 1 = top, horizontal 5 = centre).
        module.requestBannerAd(activity, "zone-banner-1", 1, 1, 5);
        // Idling the main looper lets the banner view be added to the window before the search for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        TapsellBannerView banner = SdkTestSupport.find(activity.getWindow().getDecorView(), TapsellBannerView.class);
        // The banner loads its content into a web view asynchronously; the wait ends at the first
        // loadDataWithBaseURL call, whose data is printed.
        SdkTestSupport.await(() -> shadowOf(banner).getLastLoadDataWithBaseURL() != null);
        host.print("requestBannerAd zone-banner-1 -> banner shows " + shadowOf(banner).getLastLoadDataWithBaseURL().data);

        // Native banners: the JS game gets a statement to evaluate, the C++ game separate values,
        // the Lua game the ad as JSON with the reference of the Lua function to call.
        module.requestNativeBannerAd("zone-native-1", activity, new TapsellCocos2DNativeJsListener() {
            @Override
            public void onAdAvailable(String statement) {
                // Every JS outcome is stored under the single key js-banner, with the outcome's
                // name as the answer, because the JS listener gets only a statement and no
                // separate ad id.
                host.heard("js-banner", "onAdAvailable", "js evaluates " + statement);
            }

            @Override
            public void onError(String statement) {
                host.heard("js-banner", "onError", "js evaluates " + statement);
            }

            @Override
            public void onNoAdAvailable(String statement) {
                host.heard("js-banner", "onNoAdAvailable", "js evaluates " + statement);
            }

            @Override
            public void onNoNetwork(String statement) {
                host.heard("js-banner", "onNoNetwork", "js evaluates " + statement);
            }
        });
        TapsellCocos2DNativeCppListener cpp = new TapsellCocos2DNativeCppListener() {
            @Override
            public void onBannerAdAvailable(String zoneId, String adId, String title, String description, String iconUrl, String ctaText, String portraitImageUrl, String landscapeImageUrl) {
                // A banner success stores the ad id itself under cpp-banner, so it can be reported
                // as shown and clicked later.
                host.heard("cpp-banner", adId, "cpp onBannerAdAvailable zone=" + zoneId + " ad=" + adId + " title=" + title + " description=" + description
                        + " icon=" + iconUrl + " cta=" + ctaText + " portrait=" + portraitImageUrl + " landscape=" + landscapeImageUrl);
            }

            @Override
            public void onVideoAdAvailable(String zoneId, String adId, String title, String description, String iconUrl, String ctaText, String videoUrl) {
                host.heard("cpp-video", adId, "cpp onVideoAdAvailable zone=" + zoneId + " ad=" + adId + " title=" + title + " description=" + description
                        + " icon=" + iconUrl + " cta=" + ctaText + " video=" + videoUrl + " (the game plays it)");
            }

            @Override
            public void onError(String error, String zoneId) {
                // Failures are keyed by zone as cpp- plus the zone id, so a failed request never
                // fills cpp-banner or cpp-video, and the waits for those keys would not end.
                host.heard("cpp-" + zoneId, "onError", "cpp onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                host.heard("cpp-" + zoneId, "onNoAdAvailable", "cpp onNoAdAvailable zone=" + zoneId);
            }

            @Override
            public void onNoNetwork(String zoneId) {
                host.heard("cpp-" + zoneId, "onNoNetwork", "cpp onNoNetwork zone=" + zoneId);
            }
        };
        module.requestNativeBannerAd("zone-native-2", activity, cpp);
        // The Lua listener keys each outcome by the function reference it is told to call, so one
        // listener serves several requests and the key shows which function fired.
        TapsellCocos2DNativeLuaListener lua = new TapsellCocos2DNativeLuaListener() {
            @Override
            public void onBannerAdAvailable(String adJson, int luaFunction) {
                host.heard("lua-" + luaFunction, "onBannerAdAvailable", "lua calls function " + luaFunction + " with " + adJson);
            }

            @Override
            public void onVideoAdAvailable(String adJson, int luaFunction) {
                host.heard("lua-" + luaFunction, "onVideoAdAvailable", "lua calls function " + luaFunction + " with " + adJson);
            }

            @Override
            public void onError(String error, int luaFunction) {
                host.heard("lua-" + luaFunction, "onError", "lua calls function " + luaFunction + " with error " + error);
            }

            @Override
            public void onNoAdAvailable(int luaFunction) {
                host.heard("lua-" + luaFunction, "onNoAdAvailable", "lua calls function " + luaFunction + " (no ad)");
            }

            @Override
            public void onNoNetwork(int luaFunction) {
                host.heard("lua-" + luaFunction, "onNoNetwork", "lua calls function " + luaFunction + " (no network)");
            }
        };
        // The Lua side registers one function per outcome: available, error, no ad, no network.
        module.requestNativeBannerAd("zone-native-1", activity, 101, 102, 103, 104, lua);
        // For zone-empty, 203 is the no-ad function, which is the outcome the wait below expects.
        module.requestNativeBannerAd("zone-empty", activity, 201, 202, 203, 204, lua);
        // Waits for one answer from each native banner request: js-banner, cpp-banner, lua-101 and
        // lua-203.
        SdkTestSupport.await(() -> host.answers.keySet().containsAll(java.util.Arrays.asList("js-banner", "cpp-banner", "lua-101", "lua-203")));
        String bannerId = host.answers.get("cpp-banner");
        module.nativeBannerAdShown(bannerId, activity);
        host.print("nativeBannerAdShown " + bannerId);
        // The click starts an activity, and its data, printed here, is what the ad opens.
        module.nativeBannerAdClicked(bannerId, activity);
        host.print("nativeBannerAdClicked " + bannerId + " -> opened " + shadowOf(activity).getNextStartedActivity().getDataString());

        // Native video: the C++ game plays the video_url it is given; an empty zone through Lua.
        module.requestNativeVideoAd("zone-native-video", activity, cpp);
        // Of 301 to 304, the third (303) is the no-ad function, so an empty zone answers under
        // lua-303.
        module.requestNativeVideoAd("zone-empty", activity, 301, 302, 303, 304, lua);
        SdkTestSupport.await(() -> host.answers.containsKey("cpp-video") && host.answers.containsKey("lua-303"));
        String videoId = host.answers.get("cpp-video");
        module.nativeVideoAdShown(videoId, activity);
        host.print("nativeVideoAdShown " + videoId);
        module.nativeVideoAdClicked(videoId, activity);
        host.print("nativeVideoAdClicked " + videoId + " -> opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        // The test ends only once two status reports for the video id have been recorded.
        SdkTestSupport.await(() -> SdkTestSupport.statusReports(videoId).size() == 2);
    }
}
