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
import ir.tapsell.sdk.TapsellXamarin;
import ir.tapsell.sdk.advertiser.TapsellAdActivity;

/**
 * Does the Xamarin app's part: an Activity as the context and the bridge's static calls, reading
 * only their return values. Run: mvn -q -Dtest=XamarinExample test
 */
@RunWith(RobolectricTestRunner.class)
public class XamarinExample {

    private static void print(String line) {
        System.out.println("[xamarin] " + line);
    }

    /** Asks isAdReadyToShow until it answers true, for at most ten seconds. */
    private static boolean pollReady(Activity activity, String zoneId) {
        try {
            SdkTestSupport.await(() -> TapsellXamarin.isAdReadyToShow(activity, zoneId));
        } catch (AssertionError notInTime) {
            return false;
        }
        SdkTestSupport.drainDbThread();
        return true;
    }

    @Test
    public void run() {
        SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        print("initialize -> " + TapsellXamarin.initialize(activity, "example-app-key") + ", version " + TapsellXamarin.getVersion());
        TapsellXamarin.setDebugMode(activity, true);
        print("setDebugMode(true) -> isDebugMode " + TapsellXamarin.isDebugMode(activity));
        TapsellXamarin.setAppUserId(activity, "player-1");
        print("setAppUserId(\"player-1\") -> getAppUserId \"" + TapsellXamarin.getAppUserId(activity) + "\"");

        for (String zoneId : new String[]{"zone-cached", "zone-streamed", "zone-unknown"}) {
            print("requestAd(" + zoneId + ") -> " + TapsellXamarin.requestAd(activity, zoneId, zoneId.equals("zone-cached")));
            boolean ready = pollReady(activity, zoneId);
            print("isAdReadyToShow(" + zoneId + ") -> " + ready);
            // The bridge gives no ad id: the app shows by zone, the ready ad of the zone.
            TapsellXamarin.showAd(activity, zoneId, false, false, 1, false);
            SdkTestSupport.drainDbThread();
            Intent player = shadowOf(activity).getNextStartedActivity();
            print("showAd(" + zoneId + ") -> " + (player == null ? "nothing opened"
                    : "started " + player.getComponent().getShortClassName() + " with the ad of "
                    + ((TapsellAd) player.getSerializableExtra(TapsellAdActivity.EXTRA_AD)).getZoneId()));
        }
    }
}
