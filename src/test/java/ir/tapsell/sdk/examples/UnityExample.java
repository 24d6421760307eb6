package ir.tapsell.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.TapsellUnity;

import java.time.Duration;

/**
 * Does the Unity side's part: sets UnityPlayer.currentActivity, calls TapsellUnity's static methods
 * as the C# plugin does, and prints each message the SDK sends to the game object. Run:
 * mvn -q -Dtest=UnityExample test
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private int printed;

    private static void print(String line) {
        System.out.println("[unity] " + line);
    }

    /** Waits until the game has received count messages in all, printing each new one. */
    private void awaitMessages(int count) {
        SdkTestSupport.await(() -> UnityPlayer.messages.size() >= count);
        while (printed < UnityPlayer.messages.size())
            print("UnitySendMessage " + UnityPlayer.messages.get(printed++));
    }

    private String adIdOf(int message) {
        return JsonParser.parseString(UnityPlayer.messages.get(message).message).getAsJsonObject().get("adId").getAsString();
    }

    @Test
    public void run() {
        AdServer server = SdkTestSupport.server().setPrintLog(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        print("initialize -> " + TapsellUnity.initialize("example-app-key") + ", version " + TapsellUnity.getVersion());
        SdkTestSupport.drainDbThread();
        TapsellUnity.setDebugMode(true);
        TapsellUnity.setAppUserId("player-1");
        print("isDebugMode " + TapsellUnity.isDebugMode() + ", appUserId " + TapsellUnity.getAppUserId());

        // Direct ads: a cached zone, a streamed zone and an empty one; the streamed ad is shown.
        print("requestAd zone-cached -> " + TapsellUnity.requestAd("zone-cached", true));
        awaitMessages(1);
        print("requestAd zone-streamed -> " + TapsellUnity.requestAd("zone-streamed", false));
        awaitMessages(2);
        print("requestAd zone-empty -> " + TapsellUnity.requestAd("zone-empty", false));
        awaitMessages(3);
        TapsellUnity.showAd(adIdOf(1), false, false, 1, false);
        // The system opens the SDK's player; its video plays to the end and the player closes.
        print("showAd -> the player opens and plays to the end");
        SdkTestSupport.playStartedAd(activity);
        awaitMessages(6);

        // Standard banners: two zones and an empty one; the first is hidden and shown again.
        int before = printed;
        TapsellUnity.requestBannerAd("zone-banner-1", 1, 1, 5);
        TapsellUnity.requestBannerAd("zone-banner-2", 1, 2, 4);
        TapsellUnity.requestBannerAd("zone-empty", 1, 2, 3);
        awaitMessages(before + 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TapsellUnity.hideBannerAd("zone-banner-1");
        awaitMessages(before + 4);
        TapsellUnity.showBannerAd("zone-banner-1");
        shadowOf(Looper.getMainLooper()).idle();
        print("showBannerAd zone-banner-1 (no message; the banner is visible again)");

        // Native banners: two zones and an empty one; the first ad is shown and clicked.
        before = printed;
        TapsellUnity.requestNativeBannerAd("zone-native-1");
        awaitMessages(before + 1);
        TapsellUnity.requestNativeBannerAd("zone-native-2");
        TapsellUnity.requestNativeBannerAd("zone-empty");
        awaitMessages(before + 3);
        String nativeId = adIdOf(before);
        TapsellUnity.onNativeBannerAdShown(nativeId);
        print("onNativeBannerAdShown " + nativeId);
        TapsellUnity.onNativeBannerAdClicked(nativeId);
        print("onNativeBannerAdClicked " + nativeId + " -> opened " + shadowOf(activity).getNextStartedActivity().getDataString());
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/").size() == 2
                && SdkTestSupport.statusReports(nativeId).size() == 3);
    }
}
