package ir.tapsell.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellB4A;
import ir.tapsell.sdk.TapsellB4AListener;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.networkcacheutils.DownloadConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Does the B4A app's part: an Activity, a TapsellB4AListener that prints each callback, and the
 * bridge's static calls. Run: mvn -q -Dtest=B4AExample test
 */
@RunWith(RobolectricTestRunner.class)
public class B4AExample {

    /** The answer heard for each zone: an ad id, or the name of the callback. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    private static void print(String line) {
        System.out.println("[b4a] " + line);
    }

    @Test
    public void run() {
        SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapsellB4A.setB4AListener(new TapsellB4AListener() {
            @Override
            public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
                print("onAdShowFinished zone=" + zoneId + " ad=" + adId + " completed=" + completed + " rewarded=" + rewarded);
            }

            @Override
            public void onAdAvailable(String zoneId, String adId) {
                print("onAdAvailable zone=" + zoneId + " ad=" + adId);
                answers.put(zoneId, adId);
            }

            @Override
            public void onError(String zoneId, String error) {
                print("onError zone=" + zoneId + " error=" + error);
                answers.put(zoneId, "onError");
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                print("onNoAdAvailable zone=" + zoneId);
                answers.put(zoneId, "onNoAdAvailable");
            }

            @Override
            public void onNoNetwork(String zoneId) {
                print("onNoNetwork zone=" + zoneId);
                answers.put(zoneId, "onNoNetwork");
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

            @Override
            public void onBannerAdError(String zoneId, String error) {
                print("onBannerAdError zone=" + zoneId + " error=" + error);
            }

            @Override
            public void onNoBannerAdAvailable(String zoneId) {
                print("onNoBannerAdAvailable zone=" + zoneId);
            }

            @Override
            public void onBannerAdRequestFilled(String zoneId) {
                print("onBannerAdRequestFilled zone=" + zoneId);
            }

            @Override
            public void onBannerAdMadeHidden(String zoneId) {
                print("onBannerAdMadeHidden zone=" + zoneId);
            }

            @Override
            public void onBannerNoNetwork(String zoneId) {
                print("onBannerNoNetwork zone=" + zoneId);
            }
        });

        print("initialize -> " + TapsellB4A.initialize(activity, "example-app-key", "example-xor-key")
                + ", version " + TapsellB4A.getVersion());
        TapsellB4A.setDebugMode(activity, true);
        print("setDebugMode(true) -> isDebugMode " + TapsellB4A.isDebugMode(activity));
        TapsellB4A.setAppUserId(activity, "b4a-player-1");
        print("setAppUserId(\"b4a-player-1\") -> getAppUserId \"" + TapsellB4A.getAppUserId(activity) + "\"");
        TapsellB4A.setPermissionHandlerConfig(activity, 2);
        print("setPermissionHandlerConfig(2) -> stored mode "
                + ir.tapsell.sdk.TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity)
                + " (0: READ_PHONE_STATE is not in this app's manifest)");
        TapsellB4A.setMaxAllowedBandwidthUsagePercentage(activity, 50);
        SdkTestSupport.drainDbThread();
        print("setMaxAllowedBandwidthUsagePercentage(50) -> " + DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));
        TapsellB4A.clearBandwidthUsageConstrains(activity);
        SdkTestSupport.drainDbThread();
        print("clearBandwidthUsageConstrains -> " + DownloadConfig.getMaxAllowedSpeedTypeAndValue(activity));

        String[] zones = {"zone-cached", "zone-streamed", "zone-unknown"};
        for (String zone : zones) {
            print("requestAd(" + zone + ", cacheImmediately=" + !zone.equals("zone-streamed") + ")");
            TapsellB4A.requestAd(activity, zone, !zone.equals("zone-streamed"));
        }
        SdkTestSupport.await(() -> answers.keySet().containsAll(java.util.Arrays.asList(zones)));

        String adId = answers.get("zone-cached");
        print("showAd(" + adId + ", backDisabled=false, immersiveMode=true, rotationMode=1, showDialog=true)");
        TapsellB4A.showAd(activity, adId, false, true, 1, true);
        SdkTestSupport.drainDbThread();
        Intent player = shadowOf(activity).getNextStartedActivity();
        if (player == null) {
            print("no player started");
            return;
        }
        TapsellAd ad = (TapsellAd) player.getSerializableExtra(TapsellAdActivity.EXTRA_AD);
        print("started " + player.getComponent().getShortClassName() + " for ad " + ad.getId()
                + " of " + ad.getZoneId() + ", video " + ad.getVideoPath());
        // Android would now start the player; its opened / show-finished / closed reports reach
        // the listener above.
        Robolectric.buildActivity(TapsellAdActivity.class, player).setup();
        SdkTestSupport.drainDbThread();
    }
}
