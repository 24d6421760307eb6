package ir.tapsell.sdk.examples;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellCordova;
import ir.tapsell.sdk.TapsellCordovaListener;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

/**
 * Does the Cordova plugin's part: an Activity as the context, a listener that prints each callback,
 * and the bridge's static calls. Run: mvn -q -Dtest=CordovaExample test
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaExample {

    private static void print(String line) {
        System.out.println("[cordova] " + line);
    }

    @Test
    public void run() {
        SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapsellCordova.setCordovaListener(new TapsellCordovaListener() {
            @Override
            public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
                print("onAdShowFinished zone=" + zoneId + " ad=" + adId + " completed=" + completed + " rewarded=" + rewarded);
            }

            @Override
            public void onAdAvailable(String zoneId, String adId) {
                print("onAdAvailable zone=" + zoneId + " ad=" + adId);
            }

            @Override
            public void onError(String zoneId, String error) {
                print("onError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                print("onNoAdAvailable zone=" + zoneId);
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
            }
        });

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
    }
}
