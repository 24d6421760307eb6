package ir.tapsell.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.SdkTestSupport;
import ir.tapsell.sdk.AirHost;

import java.util.Map;

/**
 * Does the Adobe AIR runtime's part: loads the extension, creates its context on the app's
 * activity, calls the context's functions by name as ActionScript does, and prints each status
 * event the extension sends back. Run: mvn -q -Dtest=AirExample test
 */
@RunWith(RobolectricTestRunner.class)
public class AirExample {
    private FREContext context;
    private Map<String, FREFunction> functions;
    private int printed = 0;

    private static void print(String line) {
        System.out.println("[air] " + line);
    }

    private FREObject call(String name, FREObject... args) {
        FREObject result = functions.get(name).call(context, args);
        print("call " + name + (result == null ? "" : " -> " + (name.startsWith("is") ? result.getAsBool() : result.getAsString())));
        return result;
    }

    /** Runs the app's main loop until count more events have arrived, printing each. */
    private void printEvents(int count) {
        final int until = printed + count;
        SdkTestSupport.await(() -> context.getStatusEvents().size() >= until);
        for (FREContext.StatusEvent event : context.getStatusEvents().subList(printed, until))
            print("status event " + event);
        printed = until;
    }

    @Test
    public void run() {
        SdkTestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The AIR app holds the permission the SDK asks for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        context = new AirHost(activity).context;
        functions = context.getFunctions();
        print("functions " + functions.keySet());

        call("initialize", FREObject.newObject("example-app-key"));
        call("getVersion");
        call("setDebugMode", FREObject.newObject(false));
        call("isDebugMode");
        call("setAppUserId", FREObject.newObject("player-1"));
        call("getAppUserId");
        call("setAutoHandlePermissions", FREObject.newObject(true));
        call("setMaxAllowedBandwidthUsagePercentage", FREObject.newObject(50));
        call("clearBandwidthUsageConstrains");

        call("requestAd", FREObject.newObject("zone-cached"), FREObject.newObject(true));
        printEvents(1);
        String adId = JsonParser.parseString(context.getStatusEvents().get(printed - 1).level).getAsJsonObject().get("adId").getAsString();
        call("requestAd", FREObject.newObject("zone-streamed"), FREObject.newObject(false));
        printEvents(1);
        call("requestAd", FREObject.newObject("zone-unknown"), FREObject.newObject(false));
        printEvents(1);

        call("showAd", FREObject.newObject(adId), FREObject.newObject(false), FREObject.newObject(true),
                FREObject.newObject(0), FREObject.newObject(false));
        // The system opens the SDK's player; its video plays to the end and the player closes.
        print("showAd -> the player opens and plays to the end");
        SdkTestSupport.playStartedAd(activity);
        // Opened, show-finished and closed.
        printEvents(3);
    }

    /** The native calls: a native banner, a native video and a zone without ads. */
    @Test
    public void runNative() {
        Activity activity = SdkTestSupport.freshStart();
        context = new AirHost(activity).context;
        functions = context.getFunctions();

        call("initialize", FREObject.newObject("example-app-key"));
        call("requestNativeBannerAd", FREObject.newObject("zone-native-1"));
        printEvents(1);
        call("requestNativeVideoAd", FREObject.newObject("zone-native-video"));
        printEvents(1);
        call("requestNativeBannerAd", FREObject.newObject("zone-unknown"));
        printEvents(1);
        call("requestNativeVideoAd", FREObject.newObject("zone-unknown"));
        printEvents(1);
    }
}
