package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.advertiser.TapsellAdActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An Android app without a host bridge calls TapsellPlatformController with its own listeners; the
 * default sink calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellPlatformControllerDirectAdTest {

    @Test
    public void anAppsRequestAndShowListenersHearTheirAd() {
        Activity activity = SdkTestSupport.freshStart();
        TapsellPlatformController.initialize(activity, "app-key");
        final List<String> events = new CopyOnWriteArrayList<>();
        final TapsellAd[] received = new TapsellAd[1];

        TapsellAdRequestOptions options = new TapsellAdRequestOptions();
        options.setCacheType(2);
        TapsellPlatformController.requestAd(activity, "zone-streamed", options, new TapsellAdRequestListener() {
            @Override
            public void onError(String message) {
                events.add("error " + message);
            }

            @Override
            public void onAdAvailable(TapsellAd ad) {
                received[0] = ad;
                events.add("available");
            }

            @Override
            public void onNoAdAvailable() {
                events.add("noAd");
            }

            @Override
            public void onNoNetwork() {
                events.add("noNetwork");
            }

            @Override
            public void onExpiring(TapsellAd ad) {
                events.add("expiring");
            }
        });
        SdkTestSupport.await(() -> received[0] != null);
        assertEquals("zone-streamed", received[0].getZoneId());

        TapsellPlatformController.showAd(activity, received[0].getId(), false, false, 0, false, new TapsellAdShowListener() {
            @Override
            public void onOpened(TapsellAd ad) {
                events.add("opened " + ad.getId());
            }

            @Override
            public void onClosed(TapsellAd ad) {
                events.add("closed " + ad.getId());
            }
        });
        TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
        SdkTestSupport.await(() -> events.contains("opened " + received[0].getId()));
        SdkTestSupport.playToEnd(player);
        SdkTestSupport.await(() -> events.contains("closed " + received[0].getId()));
        assertEquals(List.of("available", "opened " + received[0].getId(), "closed " + received[0].getId()), events);
    }
}
