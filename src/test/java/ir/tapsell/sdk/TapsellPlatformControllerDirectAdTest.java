/*
 * Drives TapsellPlatformController with no host bridge registered and checks what an app's own
 * request and show listeners receive. Each listener callback appends a space-separated line to the
 * shared events list. awaitAdId reads ad ids back out of those lines so they can be passed to
 * showAd or compared. One test follows an ad through request, show, play to the end and close. The
 * other lets an ad expire unshown and checks that a second request for the same zone delivers a
 * different ad.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
    /**
     * SDK callback threads write to this list while the test thread reads it during waits, so it
     * is a CopyOnWriteArrayList. The assertions compare the order in which lines were added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** An app's request listener: each result recorded as "who event [ad id]". */
    private TapsellAdRequestListener listener(final String who) {
        return new TapsellAdRequestListener() {
            @Override
            public void onError(String message) {
                events.add(who + " error " + message);
            }

            @Override
            public void onAdAvailable(TapsellAd ad) {
                // The id is the third space-separated token, which is what awaitAdId relies on:
                // "app available <id> zone-streamed" splits to index 2 = <id>. This only holds
                // while who is a single word.
                events.add(who + " available " + ad.getId() + " " + ad.getZoneId());
            }

            @Override
            public void onNoAdAvailable() {
                events.add(who + " noAd");
            }

            @Override
            public void onNoNetwork() {
                events.add(who + " noNetwork");
            }

            @Override
            public void onExpiring(TapsellAd ad) {
                events.add(who + " expiring " + ad.getId());
            }
        };
    }

    /**
     * Each call returns a new options object, so no two requests share one mutable instance.
     */
    private static TapsellAdRequestOptions streamed() {
        TapsellAdRequestOptions options = new TapsellAdRequestOptions();
        options.setCacheType(2);
        return options;
    }

    /** The id of the ad in the first event starting with prefix, once it is heard. */
    private String awaitAdId(String prefix) {
        // awaitLine returns the matched line. Taking token 2 of a split on spaces assumes a
        // one-word "who event " prefix, so the third token is the ad id.
        return SdkTestSupport.awaitLine(events, prefix).split(" ")[2];
    }

    @Test
    public void anAppsRequestAndShowListenersHearTheirAd() {
        Activity activity = SdkTestSupport.freshStart();
        TapsellPlatformController.initialize(activity, "app-key");
        TapsellPlatformController.requestAd(activity, "zone-streamed", streamed(), listener("app"));
        // showAd takes the ad by id, so the test waits for the available line before showing.
        final String id = awaitAdId("app available ");

        TapsellPlatformController.showAd(activity, id, false, false, 0, false, new TapsellAdShowListener() {
            @Override
            public void onOpened(TapsellAd ad) {
                events.add("opened " + ad.getId());
            }

            @Override
            public void onClosed(TapsellAd ad) {
                events.add("closed " + ad.getId());
            }
        });
        // The returned player is the ad activity started for this show; the test needs it to drive
        // playback to the end.
        TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
        SdkTestSupport.await(() -> events.contains("opened " + id));
        SdkTestSupport.playToEnd(player);
        SdkTestSupport.await(() -> events.contains("closed " + id));
        // The whole list is compared, so any extra callback fails the test, such as an expiring
        // report or a second available.
        assertEquals(List.of("app available " + id + " zone-streamed", "opened " + id, "closed " + id), events);
    }

    @Test
    public void anAdThatExpiresUnshownIsReportedAndALaterRequestHearsItsNewAd() {
        Activity activity = SdkTestSupport.freshStart();
        TapsellPlatformController.initialize(activity, "app-key");
        TapsellPlatformController.requestAd(activity, "zone-expiring", streamed(), listener("first"));
        String expired = awaitAdId("first available ");
        // The expiring line is awaited before the second request, so the second listener is
        // registered only after the first ad is reported expired.
        SdkTestSupport.awaitLine(events, "first expiring ");

        TapsellPlatformController.requestAd(activity, "zone-expiring", streamed(), listener("second"));
        String fresh = awaitAdId("second available ");
        assertNotEquals(expired, fresh);
        // Only the first three events are compared, so any callbacks that come after the fresh ad
        // do not affect the check.
        assertEquals(List.of("first available " + expired + " zone-expiring", "first expiring " + expired,
                "second available " + fresh + " zone-expiring"), events.subList(0, 3));
    }
}
