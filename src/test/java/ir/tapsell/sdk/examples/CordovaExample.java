/*
 * Drives the Cordova bridge against the test's AdServer under Robolectric, with one listener
 * registered through setCordovaListener that records which zones got an ad id and which zones
 * finished. The test polls those records with SdkTestSupport.await before each next step. First an
 * ad is requested before initialize, to see the error reach an app-supplied listener. Then
 * initialize runs and each setting is written and read back: debug mode, user id, permission mode
 * and bandwidth limits. After that, direct ads are requested, shown and played, and the test waits
 * for the server to record their status reports. bannersAndVast then adds hierarchy listeners that
 * attach a banner listener to each banner view as it appears, and a static counter tells
 * requestBanner when its banner has been answered.
 */
package ir.tapsell.sdk.examples;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import adserver.AdServer;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellCordova;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellCordovaListener;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.bannerads.TapsellBannerViewEventListener;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;
import ir.tapsell.sdk.vast.TapsellVast;

import java.util.ArrayList;
import java.util.List;
import ir.tapsell.sdk.TapsellPlatformController;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Does the Cordova plugin's part: an Activity as the context, a listener that prints each callback,
 * and the bridge's static calls. Run: mvn -q -Dtest=CordovaExample test
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaExample {

    private static void print(String line) {
        System.out.println("[cordova] " + line);
    }

    /**
     * Counts recorded requests under /suggestions/ whose path ends in /status/ and that got a 200
     * answer, so requests answered with any other status are not counted. With two ads shown and
     * two reports each, run waits for 4.
     */
    private static int countStates(AdServer server) {
        int n = 0;
        for (AdServer.Recorded r : server.requests("/suggestions/"))
            if (r.path.endsWith("/status/") && r.status == 200)
                n++;
        return n;
    }

    @Test
    public void run() {
        AdServer server = SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set the flag while the variable stays
        // effectively final for the await lambda.
        final boolean[] errorBeforeInitialize = new boolean[1];
        // available maps a zone to the ad id from onAdAvailable, and done collects finished or
        // empty zones plus "closed " + zone entries. Both are written from callbacks and read by
        // the await lambdas, hence the concurrent collections.
        final Map<String, String> available = new ConcurrentHashMap<>();
        final Set<String> done = ConcurrentHashMap.newKeySet();
        TapsellCordova.setCordovaListener(new TapsellCordovaListener() {
            @Override
            public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
                print("onAdShowFinished zone=" + zoneId + " ad=" + adId + " completed=" + completed + " rewarded=" + rewarded);
                // The show loop waits for this entry together with the one onClosed adds.
                done.add(zoneId);
            }

            @Override
            public void onAdAvailable(String zoneId, String adId) {
                print("onAdAvailable zone=" + zoneId + " ad=" + adId);
                // This stored id is what showAd receives for the zone later.
                available.put(zoneId, adId);
            }

            @Override
            public void onError(String zoneId, String error) {
                print("onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                print("onNoAdAvailable zone=" + zoneId);
                // zone-empty is answered here, which is what lets the wait after the three
                // requests pass.
                done.add(zoneId);
            }

            @Override
            public void onNoNetwork(String zoneId) {
                print("onNoNetwork zone=" + zoneId);
            }

            @Override
            public void onExpiring(String zoneId, String adId) {
                print("onExpiring zone=" + zoneId + " ad=" + adId);
            }

            @Override
            public void onOpened(String zoneId, String adId) {
                print("onOpened zone=" + zoneId + " ad=" + adId);
            }

            @Override
            public void onClosed(String zoneId, String adId) {
                print("onClosed zone=" + zoneId + " ad=" + adId);
                // The prefix keeps close events apart from zone ids in the same set, so one shown
                // ad leaves two distinct entries.
                done.add("closed " + zoneId);
            }
        });

        // Before initialize: Cordova passes no listener, so the error is only logged; an app's
        // listener hears it.
        TapsellPlatformController.requestAd(activity, "zone-streamed", new TapsellAdRequestOptions(), new TapsellAdRequestListener() {
            @Override
            public void onError(String error) {
                print("before initialize: onError " + error);
                errorBeforeInitialize[0] = true;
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
        // The request is made before TapsellCordova.initialize, and this wait makes sure its error
        // has arrived before initialization starts.
        SdkTestSupport.await(() -> errorBeforeInitialize[0]);

        TapsellCordova.initialize(activity, "example-app-key");
        // Lets the work that initialize hands to the database thread finish before later calls
        // read what it stored.
        SdkTestSupport.drainDbThread();
        print("initialized, version " + TapsellCordova.getVersion());

        // Each value is set and then read back; the loop ends on false, so debug mode stays off
        // for the rest of the test.
        for (boolean debug : new boolean[]{true, false}) {
            TapsellCordova.setDebugMode(activity, debug);
            print("setDebugMode(" + debug + ") -> isDebugMode " + TapsellCordova.isDebugMode(activity));
        }
        // The last id written is the empty string, so the user id stays empty afterwards.
        for (String userId : new String[]{"player-1", "player-2", ""}) {
            TapsellCordova.setAppUserId(activity, userId);
            print("setAppUserId(\"" + userId + "\") -> getAppUserId \"" + TapsellCordova.getAppUserId(activity) + "\"");
        }
        TapsellCordova.setPermissionHandlerConfig(activity, 2);
        print("setPermissionHandlerConfig(2) -> stored mode "
                + ir.tapsell.sdk.TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity)
                + " (0: READ_PHONE_STATE is not in this app's manifest)");

        // Each bandwidth setter is followed by a drain so that DownloadConfig reads the value just
        // written. The clear call comes last, so none of these limits remain for the ad downloads
        // below.
        TapsellCordova.setMaxAllowedBandwidthUsage(activity, 64000);
        SdkTestSupport.drainDbThread();
        print("setMaxAllowedBandwidthUsage(64000) -> " + DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellCordova.setMaxAllowedBandwidthUsagePercentage(activity, 5);
        SdkTestSupport.drainDbThread();
        print("setMaxAllowedBandwidthUsagePercentage(5) -> " + DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellCordova.clearBandwidthUsageConstrains(activity);
        SdkTestSupport.drainDbThread();
        print("clearBandwidthUsageConstrains -> " + DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));

        // Direct ads: a cached zone (its video is downloaded first), a streamed one, one without ads.
        TapsellCordova.requestAd(activity, "zone-cached", true);
        // The boolean is the cached flag: true for zone-cached, false for the other two zones.
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        TapsellCordova.requestAd(activity, "zone-empty", false);
        // Passes only once both zones with ads have stored an id and zone-empty has reported no
        // ad.
        SdkTestSupport.await(() -> available.size() == 2 && done.contains("zone-empty"));

        for (String zoneId : new String[]{"zone-cached", "zone-streamed"}) {
            // Uses the id stored by onAdAvailable; the cached ad is shown first, then the streamed
            // one.
            TapsellCordova.showAd(activity, available.get(zoneId), false, false, 0, true);
            // The SDK starts its player; under Robolectric it is built from that intent and its
            // video is played to the end.
            TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
            // Reads, through Robolectric's shadow, the path the player handed to its VideoView.
            print("player for zone=" + zoneId + " plays " + Shadows.shadowOf(SdkTestSupport.videoView(player)).getVideoPath());
            SdkTestSupport.playToEnd(player);
            // Waits for both the finish and the close of this ad before the next one is shown, so
            // only one player runs at a time.
            SdkTestSupport.await(() -> done.contains(zoneId) && done.contains("closed " + zoneId));
        }

        // The doing (2) and done (3) reports go through the request queue.
        SdkTestSupport.await(() -> countStates(server) == 4);
        print("state reports seen by the server:");
        // Uses the same filter as countStates, printing each counted report.
        for (AdServer.Recorded r : server.requests("/suggestions/"))
            if (r.path.endsWith("/status/") && r.status == 200)
                print("  " + r.method + " " + r.path + " " + r.body);

        bannersAndVast(activity);
    }

    /** Standard banners at two placements and for a zone without banners, then VAST URLs. */
    private static void bannersAndVast(Activity activity) {
        // TapsellCordova gives the plugin no banner callbacks, so a listener is set on each banner
        // view as requestBannerAd adds it (its layer first, then the view into the layer).
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            // The content view only sees the layer being added, so a second listener is put on the
            // layer to catch the banner view that goes into it afterwards.
            @Override
            public void onChildViewAdded(View parent, View layer) {
                if (layer instanceof ViewGroup)
                    ((ViewGroup) layer).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            // The listener is built for the banner's own zone id, so printed lines
                            // and the shared counter follow that banner.
                            if (child instanceof TapsellBannerView)
                                ((TapsellBannerView) child).setEventListener(bannerListener(((TapsellBannerView) child).getZoneId()));
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Placements as the plugin passes them: 1 top, 2 bottom; 3 left, 4 right, 5 center.
        requestBanner(activity, "zone-banner-1", TapsellBannerType.BANNER_320x50, 1, 5);
        requestBanner(activity, "zone-banner-2", TapsellBannerType.BANNER_300x250, 2, 4);
        // zone-empty has no banner, so its answer is a no-ad callback; the view found afterwards
        // still shows where it was placed.
        requestBanner(activity, "zone-empty", TapsellBannerType.BANNER_320x100, 1, 3);

        for (String zoneId : new String[]{"zone-vast-1", "zone-vast-2"}) {
            // Both zones use the same preroll type and VAST version; only the zone id changes.
            print("getVastUrl(" + zoneId + ") -> " + TapsellVast.getVastUrl(activity, zoneId, TapsellVast.PREROLL_TYPE_SHORT, TapsellVast.VAST_VERSION_3));
        }
    }

    /** How many banner requests have had their answer (filled, no ad, no network, error). */
    private static int answers;

    /**
     * Each of the four answer callbacks bumps the static counter once; onHideBannerView does not,
     * since it is not an answer to a request.
     */
    private static TapsellBannerViewEventListener bannerListener(final String zoneId) {
        return new TapsellBannerViewEventListener() {
            @Override
            public void onNoAdAvailable() {
                print("banner onNoAdAvailable zone=" + zoneId);
                answers++;
            }

            @Override
            public void onNoNetwork() {
                print("banner onNoNetwork zone=" + zoneId);
                answers++;
            }

            @Override
            public void onError(String message) {
                print("banner onError zone=" + zoneId + " error=" + message);
                answers++;
            }

            @Override
            public void onRequestFilled() {
                print("banner onRequestFilled zone=" + zoneId);
                answers++;
            }

            @Override
            public void onHideBannerView() {
                print("banner onHideBannerView zone=" + zoneId);
            }
        };
    }

    /**
     * Saves the counter, sends the request with the type's numeric value and waits for one more
     * answer. It then takes the newest banner view and prints its visibility, measured size and
     * gravity. Any vertical gravity other than TOP prints as bottom, and horizontal gravity other
     * than LEFT or RIGHT prints as center, so BOTTOM|RIGHT gives "bottom-right".
     */
    private static void requestBanner(Activity activity, String zoneId, TapsellBannerType type, int first, int second) {
        int before = answers;
        print("requestBannerAd(" + zoneId + ", " + type + ", " + first + ", " + second + ")");
        TapsellCordova.requestBannerAd(activity, zoneId, type.getValue(), first, second);
        SdkTestSupport.await(() -> answers > before);
        List<TapsellBannerView> all = banners(activity.getWindow().getDecorView(), new ArrayList<TapsellBannerView>());
        // The search is depth-first over the decor view, and each request adds its layer after the
        // earlier ones, so the latest banner is the last one found.
        TapsellBannerView banner = all.get(all.size() - 1);
        int gravity = ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
        print("  view: " + (banner.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE")
                + ", " + banner.getMeasuredWidth() + "x" + banner.getMeasuredHeight() + " px"
                + ", at " + ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top" : "bottom") + "-"
                + ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? "left" : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? "right" : "center"));
    }

    /**
     * Depth-first collection into found. It does not descend into a banner view itself, and the
     * same list is returned for chaining.
     */
    private static List<TapsellBannerView> banners(View view, List<TapsellBannerView> found) {
        if (view instanceof TapsellBannerView)
            found.add((TapsellBannerView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                banners(((ViewGroup) view).getChildAt(i), found);
        return found;
    }
}
