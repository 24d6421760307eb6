/*
 * Checks a B4A native banner from request to click. setUp initializes the SDK and sets a
 * LinearLayout holding six plain views as the Activity's content. request asks
 * TapsellB4ANativeBannerAdLoader for an ad and takes the B4ALoadRecorder's next answer, and fill
 * binds that ad into the views. The ad server's request log is then read for image tracker hits,
 * third-party trackers, the done tracker and the suggestion's state reports. The main looper's
 * clock is advanced to test the visible-time rule. Clicks are checked through the Activity's
 * started intents.
 */
package ir.tapsell.sdk;

import static ir.tapsell.sdk.SdkTestSupport.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.nativeads.b4a.TapsellB4ANativeBannerAdLoader;
import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;

import java.time.Duration;
import java.util.List;

/**
 * A B4A app's native banner: requested through TapsellB4ANativeBannerAdLoader, filled into plain
 * views, its state reports, trackers and call-to-action.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellB4ANativeBannerTest {
    /**
     * One recorder serves the whole test; each request takes exactly one answer from it through
     * next().
     */
    private final B4ALoadRecorder loads = new B4ALoadRecorder();
    private AdServer server;
    private Activity activity;
    private TextView title, description, callToAction, label;
    private ImageView banner, icon;
    private LinearLayout adView;

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
        TapsellB4A.initialize(activity, "b4a-app-key", "xor-key");
        adView = new LinearLayout(activity);
        title = add(new TextView(activity));
        description = add(new TextView(activity));
        banner = add(new ImageView(activity));
        icon = add(new ImageView(activity));
        callToAction = add(new TextView(activity));
        label = add(new TextView(activity));
        // As the content view, adView has a window, whose view tree observer scrolled() dispatches
        // through.
        activity.setContentView(adView);
        SdkTestSupport.drainDbThread();
    }

    private <V extends android.view.View> V add(V view) {
        // Each view gets a fixed 40 by 20 layout size inside adView.
        adView.addView(view, new LinearLayout.LayoutParams(40, 20));
        return view;
    }

    private String request(String zoneId) {
        TapsellB4ANativeBannerAdLoader.requestNativeBannerAd(activity, zoneId, loads);
        // Blocks until the loader answers with the ad id, "noAd" or "error ..." as B4ALoadRecorder
        // writes them.
        return loads.next();
    }

    private void fill(String adId) {
        TapsellB4ANativeBannerAdLoader.fillNativeBannerAd(activity, adId, title, description, banner, icon, callToAction, label, adView);
        // Idling the main looper runs what the fill posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeBannerIsFilledShownAndClicked() throws InterruptedException {
        String adId = request("zone-native-1");
        fill(adId);
        assertEquals("Native ad one", title.getText().toString());
        assertEquals("A native banner drawn by the game", description.getText().toString());
        assertEquals("Install", callToAction.getText().toString());
        assertEquals("آگهی", label.getText().toString());
        // Images arrive asynchronously, so the test waits for both drawables; each image URL is
        // then hit exactly once.
        SdkTestSupport.await(() -> icon.getDrawable() != null && banner.getDrawable() != null);
        assertEquals(1, server.requests("/trackers/icon/native-1.png").size());
        assertEquals(1, server.requests("/trackers/image/native-1-landscape.png").size());

        // A scroll makes the SDK look at the views again, and DOING is reported after FILLED.
        SdkTestSupport.scrolled(label);
        SdkTestSupport.await(() -> states(adId).size() == 2);
        assertEquals(List.of(BaseAdSuggestion.STATE_FILLED, BaseAdSuggestion.STATE_DOING), states(adId));
        // 1.2 s on screen since the fill and the scroll: not yet done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // The real sleep gives background report calls time to reach the server before states are
        // read.
        Thread.sleep(300);
        assertEquals(List.of(BaseAdSuggestion.STATE_FILLED, BaseAdSuggestion.STATE_DOING), states(adId));

        // A click before the visible time is up hits both third-party trackers, reports DONE
        // through the done tracker and opens the click URL.
        callToAction.performClick();
        SdkTestSupport.await(() -> server.requests("/trackers/third-party/native-1/").size() == 2
                && server.requests("/suggestions/tracker/done/").size() == 1 && states(adId).size() == 3);
        assertEquals(BaseAdSuggestion.STATE_DONE, (int) states(adId).get(2));
        assertEquals(adId, server.requests("/suggestions/tracker/done/").get(0).json().get("suggestionId").getAsString());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.getRootUrl() + "/trackers/click/native-1", opened.getDataString());
    }

    @Test
    public void doneIsReportedOnceAfterTheVisibleTimeAndLaterClicksOnlyOpenTheAd() throws InterruptedException {
        String adId = request("zone-native-2");
        fill(adId);
        // With no scroll, 1.8 s of looper time plus a short real wait is not enough for DONE;
        // another 0.4 s, 2.2 s in all, is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Thread.sleep(300);
        assertEquals(List.of(BaseAdSuggestion.STATE_FILLED), states(adId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        SdkTestSupport.await(() -> states(adId).contains(BaseAdSuggestion.STATE_DONE));

        // Two clicks after DONE open the ad twice but add no DONE state, no done-tracker call and
        // no third-party tracker hit.
        callToAction.performClick();
        callToAction.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        assertEquals(1, states(adId).stream().filter(s -> s == BaseAdSuggestion.STATE_DONE).count());
        assertEquals(1, server.requests("/suggestions/tracker/done/").size());
        assertTrue(server.requests("/trackers/third-party/native-2/").isEmpty());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownOrUsedAdIdsFillNothing() {
        String adId = request("zone-native-1");
        fill(adId);
        // The title is cleared so that any write by the later fills would show. Neither a used id
        // nor an unknown id fills anything.
        title.setText("");
        fill(adId);
        fill("no-such-ad");
        assertEquals("", title.getText().toString());

        // An empty zone reaches the recorder as noAd.
        assertEquals("noAd", request("zone-empty"));
    }
}
