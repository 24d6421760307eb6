package ir.tapsell.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellQt;
import ir.tapsell.sdk.TapsellQtListener;
import ir.tapsell.sdk.TapsellQtModule;
import ir.tapsell.sdk.bannerads.TapsellQtBannerViewEventListener;
import ir.tapsell.sdk.nativeads.TapsellQtNativeListener;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Does the Qt app's part: a TapsellQtListener for direct ads, a TapsellQtNativeListener and a
 * TapsellQtBannerViewEventListener, each printing what it gets, and the static calls the app's JNI
 * side makes. Run: mvn -q -Dtest=QtExample test
 */
@RunWith(RobolectricTestRunner.class)
public class QtExample {

    /** The last answer heard per key (a zone, or "banner-" + zone): an ad id or a callback name. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    private static void print(String line) {
        System.out.println("[qt] " + line);
    }

    private void heard(String key, String answer, String line) {
        print(line);
        answers.put(key, answer);
    }

    @Test
    public void run() {
        SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapsellQt.newInstance(new TapsellQtListener() {
            @Override
            public void onError(String zoneId, String error) {
                heard(zoneId, "onError", "onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onAdAvailable(String zoneId, String directAdId) {
                heard(zoneId, directAdId, "onAdAvailable zone=" + zoneId + " ad=" + directAdId);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                heard(zoneId, "onNoAdAvailable", "onNoAdAvailable zone=" + zoneId);
            }

            @Override
            public void onNoNetwork(String zoneId) {
                heard(zoneId, "onNoNetwork", "onNoNetwork zone=" + zoneId);
            }

            @Override
            public void onExpiring(String zoneId, String directAdId) {
                print("onExpiring zone=" + zoneId + " ad=" + directAdId);
            }

            @Override
            public void onClosed(String zoneId, String directAdId) {
                print("onClosed zone=" + zoneId + " ad=" + directAdId);
            }

            @Override
            public void onOpened(String zoneId, String directAdId) {
                print("onOpened zone=" + zoneId + " ad=" + directAdId);
            }

            @Override
            public void onAdShowFinished(String zoneId, String directAdId, boolean completed, boolean rewarded) {
                print("onAdShowFinished zone=" + zoneId + " ad=" + directAdId + " completed=" + completed + " rewarded=" + rewarded);
            }
        });

        TapsellQtModule.initialize(activity, "example-app-key");
        SdkTestSupport.drainDbThread();
        TapsellQtModule.setDebugMode(activity, true);
        TapsellQtModule.setAppUserId(activity, "qt-player-1");
        print("version " + TapsellQtModule.getVersion() + ", isDebugMode " + TapsellQtModule.isDebugMode(activity)
                + ", appUserId " + TapsellQtModule.getAppUserId(activity));

        // Direct ads: a cached zone, a streamed zone and an empty one; the streamed ad is shown.
        String[] zones = {"zone-cached", "zone-streamed", "zone-empty"};
        for (String zone : zones)
            TapsellQtModule.requestAd(activity, zone, !zone.equals("zone-streamed"));
        SdkTestSupport.await(() -> answers.keySet().containsAll(Arrays.asList(zones)));
        TapsellQtModule.showAd(activity, answers.get("zone-streamed"), false, false, 1, false);
        // The system opens the SDK's player; its video plays to the end and the player closes.
        print("showAd -> the player opens and plays to the end");
        SdkTestSupport.playStartedAd(activity);

        // Standard banners: one at the bottom left (vertical 2, horizontal 3), and an empty zone.
        TapsellQtBannerViewEventListener bannerListener = new TapsellQtBannerViewEventListener() {
            @Override
            public void onNoAdAvailable(String zoneId) {
                heard("banner-" + zoneId, "onNoAdAvailable", "banner onNoAdAvailable zone=" + zoneId);
            }

            @Override
            public void onNoNetwork(String zoneId) {
                heard("banner-" + zoneId, "onNoNetwork", "banner onNoNetwork zone=" + zoneId);
            }

            @Override
            public void onError(String zoneId, String error) {
                heard("banner-" + zoneId, "onError", "banner onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onRequestFilled(String zoneId) {
                heard("banner-" + zoneId, "onRequestFilled", "banner onRequestFilled zone=" + zoneId);
            }

            @Override
            public void onHideBannerView(String zoneId) {
                heard("banner-" + zoneId, "onHideBannerView", "banner onHideBannerView zone=" + zoneId);
            }
        };
        TapsellQtModule.requestBannerAd(activity, "zone-banner-1", 1, 2, 3, bannerListener);
        TapsellQtModule.requestBannerAd(activity, "zone-empty", 1, 1, 4, bannerListener);
        SdkTestSupport.await(() -> answers.containsKey("banner-zone-banner-1") && answers.containsKey("banner-zone-empty"));

        // Native banners for two zones and an empty one, then a native video; the app draws them.
        TapsellQtNativeListener nativeListener = new TapsellQtNativeListener() {
            @Override
            public void onBannerAdAvailable(String zoneId, String adId, String title, String description, String iconUrl,
                                            String callToAction, String portraitImageUrl, String landscapeImageUrl) {
                heard("native-" + zoneId, adId, "onBannerAdAvailable zone=" + zoneId + " ad=" + adId + " title=" + title
                        + " description=" + description + " icon=" + iconUrl + " cta=" + callToAction
                        + " portrait=" + portraitImageUrl + " landscape=" + landscapeImageUrl);
            }

            @Override
            public void onVideoAdAvailable(String zoneId, String adId, String title, String description, String iconUrl,
                                           String callToAction, String videoUrl) {
                heard("native-" + zoneId, adId, "onVideoAdAvailable zone=" + zoneId + " ad=" + adId + " title=" + title
                        + " description=" + description + " icon=" + iconUrl + " cta=" + callToAction
                        + " video=" + videoUrl + " (the app plays it)");
            }

            @Override
            public void onError(String zoneId, String error) {
                heard("native-" + zoneId, "onError", "native onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                heard("native-" + zoneId, "onNoAdAvailable", "native onNoAdAvailable zone=" + zoneId);
            }

            @Override
            public void onNoNetwork(String zoneId) {
                heard("native-" + zoneId, "onNoNetwork", "native onNoNetwork zone=" + zoneId);
            }
        };
        for (String zone : new String[]{"zone-native-1", "zone-native-2", "zone-empty"})
            TapsellQtModule.requestNativeBannerAd(activity, zone, nativeListener);
        TapsellQtModule.requestNativeVideoAd(activity, "zone-native-video", nativeListener);
        SdkTestSupport.await(() -> answers.keySet().containsAll(Arrays.asList(
                "native-zone-native-1", "native-zone-native-2", "native-zone-empty", "native-zone-native-video")));

        String bannerId = answers.get("native-zone-native-1");
        TapsellQtModule.onNativeBannerAdShown(activity, bannerId);
        print("onNativeBannerAdShown " + bannerId);
        TapsellQtModule.onNativeBannerAdClicked(activity, bannerId);
        print("onNativeBannerAdClicked " + bannerId + " -> opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        String videoId = answers.get("native-zone-native-video");
        TapsellQtModule.onNativeVideoAdShown(activity, videoId);
        print("onNativeVideoAdShown " + videoId);
        TapsellQtModule.onNativeVideoAdClicked(activity, videoId);
        print("onNativeVideoAdClicked " + videoId + " -> opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        SdkTestSupport.await(() -> SdkTestSupport.server().requests("/suggestions/" + videoId + "/status/").size() == 2);
    }
}
