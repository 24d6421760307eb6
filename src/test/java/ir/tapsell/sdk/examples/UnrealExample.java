/*
 * Runs the Unreal Engine bridge with a TapsellConfiguration given to initialize and a separate
 * TapsellAdRequestListener for each request. Each request listener writes an outcome word into
 * results and keeps any available ad in ads, both keyed by the requested zone. Zones are requested
 * one at a time, and the test waits for each outcome before asking isAdReadyToShow. Every stored
 * ad is then shown with its own show listener and played to the end while the reward listener
 * prints finishes. Last comes a banner request, and the test waits for the banner view in the new
 * overlay to become visible.
 */
package ir.tapsell.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellConfiguration;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellUnrealEngine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does the Unreal Engine plugin's part: an Activity as the context, the three listener interfaces
 * printing what they get, and the bridge's static calls. Run: mvn -q -Dtest=UnrealExample test
 */
@RunWith(RobolectricTestRunner.class)
public class UnrealExample {
    /**
     * Insertion order is kept, so results and ads follow the order in which the zones were
     * requested.
     */
    private final Map<String, String> results = new LinkedHashMap<>();
    private final Map<String, TapsellAd> ads = new LinkedHashMap<>();

    private static void print(String line) {
        System.out.println("[unreal] " + line);
    }

    /**
     * The listener is bound to the requested zone id; onAdAvailable prints the ad's own zone but
     * stores under the requested one.
     */
    private TapsellAdRequestListener requestListener(final String zoneId) {
        return new TapsellAdRequestListener() {
            @Override
            public void onError(String error) {
                print("onError zone=" + zoneId + " error=" + error);
                results.put(zoneId, "error");
            }

            @Override
            public void onAdAvailable(TapsellAd ad) {
                print("onAdAvailable zone=" + ad.getZoneId() + " ad=" + ad.getId());
                ads.put(zoneId, ad);
                results.put(zoneId, "available");
            }

            @Override
            public void onNoAdAvailable() {
                print("onNoAdAvailable zone=" + zoneId);
                results.put(zoneId, "noAd");
            }

            @Override
            public void onNoNetwork() {
                print("onNoNetwork zone=" + zoneId);
                results.put(zoneId, "noNetwork");
            }

            @Override
            public void onExpiring(TapsellAd ad) {
                print("onExpiring zone=" + zoneId + " ad=" + ad.getId());
            }
        };
    }

    @Test
    @SuppressWarnings("deprecation")
    public void run() {
        SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game declares READ_PHONE_STATE and the player granted it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        TapsellConfiguration configuration = new TapsellConfiguration();
        configuration.setDebugMode(true);
        configuration.setAppUserId("player-1");
        print("initialize -> " + TapsellUnrealEngine.initialize(activity, configuration, "example-app-key")
                + ", version " + TapsellUnrealEngine.getVersion());
        SdkTestSupport.drainDbThread();
        print("isDebugMode -> " + TapsellUnrealEngine.isDebugMode(activity));
        // Set before any ad is shown, so every finish is reported through it.
        TapsellUnrealEngine.setRewardListener(new TapsellRewardListener() {
            @Override
            public void onAdShowFinished(TapsellAd ad, boolean completed) {
                print("onAdShowFinished ad=" + ad.getId() + " completed=" + completed + " rewarded=" + ad.isRewardedAd());
            }
        });

        for (final String zoneId : new String[]{"zone-cached", "zone-rewarded", "zone-unknown"}) {
            TapsellAdRequestOptions options = new TapsellAdRequestOptions();
            // zone-cached is requested with cache type 1 and the other zones with 2.
            options.setCacheType(zoneId.equals("zone-cached") ? 1 : 2);
            print("requestAd(" + zoneId + ") -> " + TapsellUnrealEngine.requestAd(activity, zoneId, options, requestListener(zoneId)));
            // Waiting here means isAdReadyToShow is asked only after the request has been
            // answered.
            SdkTestSupport.await(() -> results.containsKey(zoneId));
            print("isAdReadyToShow(" + zoneId + ") -> " + TapsellUnrealEngine.isAdReadyToShow(activity, zoneId));
        }

        // Only zones whose listener got onAdAvailable are in ads, so zones answered with an error,
        // no ad or no network are never shown.
        for (TapsellAd ad : ads.values()) {
            TapsellUnrealEngine.showAd(activity, ad.getId(), false, false, 1, false, new TapsellAdShowListener() {
                @Override
                public void onOpened(TapsellAd shown) {
                    print("onOpened ad=" + shown.getId());
                }

                @Override
                public void onClosed(TapsellAd shown) {
                    print("onClosed ad=" + shown.getId());
                }
            });
            // The system opens the SDK's player; its video plays to the end and the player closes.
            print("showAd(" + ad.getId() + ") -> the player opens and plays to the end");
            SdkTestSupport.playStartedAd(activity);
            // Lets the database work from this show finish before the next ad is shown.
            SdkTestSupport.drainDbThread();
        }

        TapsellUnrealEngine.requestBannerAd(activity, "zone-banner-1", 1, 2, 5);
        SdkTestSupport.drainDbThread();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The request adds its overlay as the content view's last child, and the banner is the
        // overlay's first child.
        View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        print("requestBannerAd(zone-banner-1, 320x50, bottom, center) -> overlay with " + banner.getClass().getSimpleName());
        // banner is effectively final, so the wait lambda can poll its visibility until the filled
        // banner is shown.
        SdkTestSupport.await(() -> banner.getVisibility() == View.VISIBLE);
        print("banner of zone-banner-1 filled -> visible");
    }
}
