package ir.tapsell.sdk.examples;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;

import adserver.AdServer;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellCordova;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellCordovaListener;
import ir.tapsell.sdk.TapsellPlatformController;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;
import ir.tapsell.sdk.views.CustomVideoView;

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

    private static CustomVideoView findVideoView(View view) {
        if (view instanceof CustomVideoView)
            return (CustomVideoView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CustomVideoView found = findVideoView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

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
        final boolean[] errorBeforeInitialize = new boolean[1];
        final Map<String, String> available = new ConcurrentHashMap<>();
        final Set<String> done = ConcurrentHashMap.newKeySet();
        TapsellCordova.setCordovaListener(new TapsellCordovaListener() {
            @Override
            public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
                print("onAdShowFinished zone=" + zoneId + " ad=" + adId + " completed=" + completed + " rewarded=" + rewarded);
                done.add(zoneId);
            }

            @Override
            public void onAdAvailable(String zoneId, String adId) {
                print("onAdAvailable zone=" + zoneId + " ad=" + adId);
                available.put(zoneId, adId);
            }

            @Override
            public void onError(String zoneId, String error) {
                print("onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                print("onNoAdAvailable zone=" + zoneId);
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
        SdkTestSupport.await(() -> errorBeforeInitialize[0]);

        TapsellCordova.initialize(activity, "example-app-key");
        SdkTestSupport.drainDbThread();
        print("initialized, version " + TapsellCordova.getVersion());

        for (boolean debug : new boolean[]{true, false}) {
            TapsellCordova.setDebugMode(activity, debug);
            print("setDebugMode(" + debug + ") -> isDebugMode " + TapsellCordova.isDebugMode(activity));
        }
        for (String userId : new String[]{"player-1", "player-2", ""}) {
            TapsellCordova.setAppUserId(activity, userId);
            print("setAppUserId(\"" + userId + "\") -> getAppUserId \"" + TapsellCordova.getAppUserId(activity) + "\"");
        }
        TapsellCordova.setPermissionHandlerConfig(activity, 2);
        print("setPermissionHandlerConfig(2) -> stored mode "
                + ir.tapsell.sdk.TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity)
                + " (0: READ_PHONE_STATE is not in this app's manifest)");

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
        TapsellCordova.requestAd(activity, "zone-streamed", false);
        TapsellCordova.requestAd(activity, "zone-empty", false);
        SdkTestSupport.await(() -> available.size() == 2 && done.contains("zone-empty"));

        for (String zoneId : new String[]{"zone-cached", "zone-streamed"}) {
            TapsellCordova.showAd(activity, available.get(zoneId), false, false, 0, true);
            // The SDK starts its player; under Robolectric it is built from that intent and its
            // video is played to the end.
            Intent[] started = new Intent[1];
            SdkTestSupport.await(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
            TapsellAdActivity player = Robolectric.buildActivity(TapsellAdActivity.class, started[0]).setup().get();
            ShadowVideoView video = Shadows.shadowOf(findVideoView(player.getWindow().getDecorView()));
            print("player for zone=" + zoneId + " plays " + video.getVideoPath());
            video.getOnCompletionListener().onCompletion(null);
            SdkTestSupport.await(() -> done.contains(zoneId) && done.contains("closed " + zoneId));
        }

        // The doing (2) and done (3) reports go through the request queue.
        SdkTestSupport.await(() -> countStates(server) == 4);
        print("state reports seen by the server:");
        for (AdServer.Recorded r : server.requests("/suggestions/"))
            if (r.path.endsWith("/status/") && r.status == 200)
                print("  " + r.method + " " + r.path + " " + r.body);
    }
}
