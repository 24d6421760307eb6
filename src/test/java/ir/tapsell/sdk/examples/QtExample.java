/*
 * Runs the Qt bridge through direct ads, standard banners and native ads under Robolectric, with
 * every callback going into one ExampleHost whose answers map the test polls. The direct-ad
 * listener is installed through TapsellQt.newInstance before TapsellQtModule.initialize. Banner
 * and native listeners are passed with each request and store under "banner-" or "native-"
 * prefixed keys, so zone-empty can be answered for several ad kinds without one entry overwriting
 * another. The native ad ids stored this way are reported back as shown and clicked, and the test
 * ends when the video ad has two status reports.
 */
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

/**
 * Does the Qt app's part: a TapsellQtListener for direct ads, a TapsellQtNativeListener and a
 * TapsellQtBannerViewEventListener, each printing what it gets, and the static calls the app's JNI
 * side makes. Run: mvn -q -Dtest=QtExample test
 */
@RunWith(RobolectricTestRunner.class)
public class QtExample {

    /** Answers are kept per zone, or per "banner-" or "native-" + zone. */
    private final ExampleHost host = new ExampleHost("qt");

    @Test
    public void run() {
        SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The direct-ad listener is registered before initialize, so it is in place when any
        // direct-ad callback arrives.
        TapsellQt.newInstance(new ExampleHost.DirectAdListener(host));

        TapsellQtModule.initialize(activity, "example-app-key");
        // Lets initialize's database work finish before debug mode and user id are written and
        // read back.
        SdkTestSupport.drainDbThread();
        TapsellQtModule.setDebugMode(activity, true);
        TapsellQtModule.setAppUserId(activity, "qt-player-1");
        host.print("version " + TapsellQtModule.getVersion() + ", isDebugMode " + TapsellQtModule.isDebugMode(activity)
                + ", appUserId " + TapsellQtModule.getAppUserId(activity));

        // Direct ads: a cached zone, a streamed zone and an empty one; the streamed ad is shown.
        host.requestAndShowDirectAds(activity, (zone, cached) -> TapsellQtModule.requestAd(activity, zone, cached),
                adId -> TapsellQtModule.showAd(activity, adId, false, false, 1, false));

        // Standard banners: one at the bottom left (vertical 2, horizontal 3), and an empty zone.
        TapsellQtBannerViewEventListener bannerListener = new TapsellQtBannerViewEventListener() {
            @Override
            public void onNoAdAvailable(String zoneId) {
                host.heard("banner-" + zoneId, "onNoAdAvailable", "banner onNoAdAvailable zone=" + zoneId);
            }

            @Override
            public void onNoNetwork(String zoneId) {
                host.heard("banner-" + zoneId, "onNoNetwork", "banner onNoNetwork zone=" + zoneId);
            }

            @Override
            public void onError(String zoneId, String error) {
                host.heard("banner-" + zoneId, "onError", "banner onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onRequestFilled(String zoneId) {
                host.heard("banner-" + zoneId, "onRequestFilled", "banner onRequestFilled zone=" + zoneId);
            }

            @Override
            public void onHideBannerView(String zoneId) {
                // A hide also overwrites the banner's stored answer, so the map holds whichever
                // callback came last for that zone.
                host.heard("banner-" + zoneId, "onHideBannerView", "banner onHideBannerView zone=" + zoneId);
            }
        };
        // Per the comment above, 2 and 3 place this banner at the bottom left; zone-empty is
        // expected to report no ad.
        TapsellQtModule.requestBannerAd(activity, "zone-banner-1", 1, 2, 3, bannerListener);
        TapsellQtModule.requestBannerAd(activity, "zone-empty", 1, 1, 4, bannerListener);
        // Any callback counts as an answer here, whether it is a fill, no ad, no network or an
        // error.
        SdkTestSupport.await(() -> host.answers.containsKey("banner-zone-banner-1") && host.answers.containsKey("banner-zone-empty"));

        // Native banners for two zones and an empty one, then a native video; the app draws them.
        TapsellQtNativeListener nativeListener = new TapsellQtNativeListener() {
            @Override
            public void onBannerAdAvailable(String zoneId, String adId, String title, String description, String iconUrl,
                                            String callToAction, String portraitImageUrl, String landscapeImageUrl) {
                // The ad id is stored under the native key, which is where the shown and clicked
                // calls below read it from.
                host.heard("native-" + zoneId, adId, "onBannerAdAvailable zone=" + zoneId + " ad=" + adId + " title=" + title
                        + " description=" + description + " icon=" + iconUrl + " cta=" + callToAction
                        + " portrait=" + portraitImageUrl + " landscape=" + landscapeImageUrl);
            }

            @Override
            public void onVideoAdAvailable(String zoneId, String adId, String title, String description, String iconUrl,
                                           String callToAction, String videoUrl) {
                host.heard("native-" + zoneId, adId, "onVideoAdAvailable zone=" + zoneId + " ad=" + adId + " title=" + title
                        + " description=" + description + " icon=" + iconUrl + " cta=" + callToAction
                        + " video=" + videoUrl + " (the app plays it)");
            }

            @Override
            public void onError(String zoneId, String error) {
                host.heard("native-" + zoneId, "onError", "native onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                host.heard("native-" + zoneId, "onNoAdAvailable", "native onNoAdAvailable zone=" + zoneId);
            }

            @Override
            public void onNoNetwork(String zoneId) {
                host.heard("native-" + zoneId, "onNoNetwork", "native onNoNetwork zone=" + zoneId);
            }
        };
        for (String zone : new String[]{"zone-native-1", "zone-native-2", "zone-empty"})
            TapsellQtModule.requestNativeBannerAd(activity, zone, nativeListener);
        TapsellQtModule.requestNativeVideoAd(activity, "zone-native-video", nativeListener);
        // Waits until all four native requests have some answer, an ad id or a callback name.
        SdkTestSupport.await(() -> host.answers.keySet().containsAll(Arrays.asList(
                "native-zone-native-1", "native-zone-native-2", "native-zone-empty", "native-zone-native-video")));

        // This holds an ad id only if onBannerAdAvailable came for the zone; otherwise it holds
        // the callback name stored for it.
        String bannerId = host.answers.get("native-zone-native-1");
        TapsellQtModule.onNativeBannerAdShown(activity, bannerId);
        host.print("onNativeBannerAdShown " + bannerId);
        TapsellQtModule.onNativeBannerAdClicked(activity, bannerId);
        // getNextStartedActivity consumes the started intent, so the read after the video click
        // sees that click's intent and not this one.
        host.print("onNativeBannerAdClicked " + bannerId + " -> opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        String videoId = host.answers.get("native-zone-native-video");
        TapsellQtModule.onNativeVideoAdShown(activity, videoId);
        host.print("onNativeVideoAdShown " + videoId);
        TapsellQtModule.onNativeVideoAdClicked(activity, videoId);
        host.print("onNativeVideoAdClicked " + videoId + " -> opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        // The video ad was reported as shown and clicked, and the test ends once two status
        // reports for its id are recorded.
        SdkTestSupport.await(() -> SdkTestSupport.statusReports(videoId).size() == 2);
    }
}
