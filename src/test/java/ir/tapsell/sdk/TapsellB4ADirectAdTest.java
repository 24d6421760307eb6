/*
 * Checks direct ads in a B4A app through TapsellB4A's static methods. setUp resets the SDK,
 * registers a RecordingListener, initializes with an app key and drains the db thread. The
 * listener appends one line per callback to the shared calls list. Tests then request or show ads,
 * wait for lines by prefix, and read ad ids from them. Each line is the callback name, zone id and
 * ad id separated by spaces, which adIdOf relies on. The banner callbacks are left empty because
 * only direct ads are exercised here.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.tapsell.sdk.advertiser.TapsellAdActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A B4A app's direct ads: requests through TapsellB4A and every TapsellB4AListener callback, each
 * recorded as "callback zone ad ...".
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellB4ADirectAdTest {
    /**
     * Copy-on-write, since listener callbacks may add lines while awaitLine reads the list from
     * the test thread.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        TapsellB4A.setB4AListener(new RecordingListener());
        TapsellB4A.initialize(activity, "b4a-app-key", "xor-key");
        // Lets initialize's db work finish before a test starts.
        SdkTestSupport.drainDbThread();
    }

    /**
     * Returns the first line with the prefix. Prefixes end with a space where an ad id follows, so
     * "available zone-cached " only matches that exact zone.
     */
    private String awaitCall(String prefix) {
        return SdkTestSupport.awaitLine(calls, prefix);
    }

    private String adIdOf(String call) {
        // Takes the third space-separated word. For "available zone-cached abc" it gives abc, so
        // it must only be given lines that carry an ad id.
        return call.split(" ")[2];
    }

    @Test
    public void requestReportsAvailableNoAdAndError() {
        TapsellB4A.requestAd(activity, "zone-cached", true);
        TapsellB4A.requestAd(activity, "zone-streamed", false);
        TapsellB4A.requestAd(activity, "zone-unknown", true);
        // Four requests at once; each answer is awaited by its own prefix, so the order they
        // arrive in does not matter.
        TapsellB4A.requestAd(activity, "zone-broken-video", true);

        awaitCall("available zone-cached ");
        awaitCall("available zone-streamed ");
        awaitCall("noAd zone-unknown");
        // The error line must carry at least one character of message after the zone.
        assertTrue(awaitCall("error zone-broken-video ").length() > "error zone-broken-video ".length());
    }

    @Test
    public void anExpiredAdIsReportedExpiringBeforeANewOneIsFetched() {
        TapsellB4A.requestAd(activity, "zone-expiring", false);
        String first = awaitCall("available zone-expiring ");
        // The expiring line names the same ad that was reported available.
        assertEquals("expiring zone-expiring " + adIdOf(first), awaitCall("expiring "));
        // Cleared so the next awaitCall finds the new available line and not the first one.
        calls.clear();
        TapsellB4A.requestAd(activity, "zone-expiring", false);
        assertNotEquals(adIdOf(first), adIdOf(awaitCall("available zone-expiring ")));
    }

    @Test
    public void requestWithoutNetworkReportsNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the SDK.
        shadowOf(cm).setActiveNetworkInfo(null);
        TapsellB4A.requestAd(activity, "zone-streamed", false);
        awaitCall("noNetwork zone-streamed");
    }

    @Test
    public void showOpensThePlayerAndForwardsShowEventsZoneFirst() {
        TapsellB4A.requestAd(activity, "zone-rewarded", false);
        String adId = adIdOf(awaitCall("available zone-rewarded "));

        // The flags after the id map onto the options checked below: back disabled true, immersive
        // false, rotation 2, show dialog true.
        TapsellB4A.showAd(activity, adId, true, false, 2, true);
        TapsellAdActivity player = SdkTestSupport.openStartedPlayer(activity);
        TapsellAd ad = (TapsellAd) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_AD);
        assertEquals(adId, ad.getId());
        TapsellShowOptions options = (TapsellShowOptions) player.getIntent().getSerializableExtra(TapsellAdActivity.EXTRA_OPTIONS);
        assertTrue(options.isBackDisabled());
        assertFalse(options.isImmersiveMode());
        assertEquals(2, options.getRotationMode());
        assertTrue(options.isShowDialog());

        // Playback to the end yields opened, finished and closed, each with the zone before the ad
        // id. zone-rewarded's ad finishes both completed and rewarded.
        SdkTestSupport.playToEnd(player);
        assertEquals("opened zone-rewarded " + adId, awaitCall("opened "));
        assertEquals("finished zone-rewarded " + adId + " completed=true rewarded=true", awaitCall("finished "));
        assertEquals("closed zone-rewarded " + adId, awaitCall("closed "));

        // A shown ad leaves the cache: showing it again opens nothing.
        TapsellB4A.showAd(activity, adId, true, false, 2, true);
        // Draining ensures the second showAd's db work has run before checking that nothing was
        // started.
        SdkTestSupport.drainDbThread();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showingAnUnknownAdIdOpensNothing() {
        TapsellB4A.showAd(activity, "no-such-ad", false, false, 1, false);
        SdkTestSupport.drainDbThread();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Records only the direct-ad callbacks; the banner callbacks add nothing to calls.
     */
    private class RecordingListener implements TapsellB4AListener {
        @Override
        public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) {
            calls.add("finished " + zoneId + " " + adId + " completed=" + completed + " rewarded=" + rewarded);
        }

        @Override
        public void onAdAvailable(String zoneId, String adId) {
            calls.add("available " + zoneId + " " + adId);
        }

        @Override
        public void onError(String zoneId, String error) {
            calls.add("error " + zoneId + " " + error);
        }

        @Override
        public void onNoAdAvailable(String zoneId) {
            calls.add("noAd " + zoneId);
        }

        @Override
        public void onNoNetwork(String zoneId) {
            calls.add("noNetwork " + zoneId);
        }

        @Override
        public void onExpiring(String zoneId, String adId) {
            calls.add("expiring " + zoneId + " " + adId);
        }

        @Override
        public void onOpened(String zoneId, String adId) {
            calls.add("opened " + zoneId + " " + adId);
        }

        @Override
        public void onClosed(String zoneId, String adId) {
            calls.add("closed " + zoneId + " " + adId);
        }

        @Override
        public void onBannerAdError(String zoneId, String error) {
        }

        @Override
        public void onNoBannerAdAvailable(String zoneId) {
        }

        @Override
        public void onBannerAdRequestFilled(String zoneId) {
        }

        @Override
        public void onBannerAdMadeHidden(String zoneId) {
        }

        @Override
        public void onBannerNoNetwork(String zoneId) {
        }
    }
}
