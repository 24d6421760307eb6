/*
 * Requests standard banners through both entry points and checks what the server was sent, the
 * size and placement of the banner, its visibility and its click handling. Callbacks from the view
 * are written as short strings into events, so each test can wait for a fill, a hide or a no-ad
 * answer and then assert on them.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.bannerads.TapsellBannerViewEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard banners: from Cordova through TapsellCordova.requestBannerAd, and from any Android app by
 * constructing a TapsellBannerView.
 */
@RunWith(RobolectricTestRunner.class)
public class TapsellBannerTest {
    private AdServer server;
    private Activity activity;
    /**
     * Listener calls in arrival order, for example "filled" then "hidden". An error is stored as
     * "error " followed by its message.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = SdkTestSupport.freshStart();
        server = SdkTestSupport.server();
    }

    private TapsellBannerViewEventListener recorder() {
        return new TapsellBannerViewEventListener() {
            @Override
            public void onNoAdAvailable() {
                events.add("noAd");
            }

            @Override
            public void onNoNetwork() {
                events.add("noNetwork");
            }

            @Override
            public void onError(String message) {
                events.add("error " + message);
            }

            @Override
            public void onRequestFilled() {
                events.add("filled");
            }

            @Override
            public void onHideBannerView() {
                events.add("hidden");
            }
        };
    }

    @Test
    public void cordovaPlacesAFilledBannerOfTheAskedSize() {
        // With these arguments, the banner ends up at TOP|RIGHT gravity, as checked below.
        TapsellCordova.requestBannerAd(activity, "zone-banner-1", TapsellBannerType.BANNER_320x100.getValue(), 1, 4);
        // The Cordova call adds the banner view itself, so the test first waits for the view to
        // appear in the window, then for it to become visible.
        SdkTestSupport.await(() -> SdkTestSupport.find(activity.getWindow().getDecorView(), TapsellBannerView.class) != null);
        final TapsellBannerView banner = SdkTestSupport.find(activity.getWindow().getDecorView(), TapsellBannerView.class);
        SdkTestSupport.await(() -> banner.getVisibility() == View.VISIBLE);

        // The last /banners request is the one for this call.
        AdServer.Recorded request = server.requests("/banners").get(server.requests("/banners").size() - 1);
        assertEquals("zone-banner-1", request.json().get("zoneId").getAsString());
        // BANNER_320x100's value is sent to the server as bannerType 2.
        assertEquals(2, request.json().get("bannerType").getAsInt());
        // The HTML given to the WebView includes the banner's click tracker link.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("/trackers/click/banner-1"));
        float density = activity.getResources().getDisplayMetrics().density;
        // The measured size: Robolectric's WebView takes no frame in a layout pass.
        assertEquals(Math.round(320 * density), banner.getMeasuredWidth());
        // The size is in dp scaled by density. For example, at density 1.5 the expected size is
        // 480x150 px.
        assertEquals(Math.round(100 * density), banner.getMeasuredHeight());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void anAppShowsHidesAndShowsAgainABannerAndItsLinkOpensTheTarget() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        TapsellBannerView banner = new TapsellBannerView(activity, TapsellBannerType.BANNER_300x250, "zone-banner-2", recorder());
        root.addView(banner);
        SdkTestSupport.await(() -> events.contains("filled"));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Hiding reports onHideBannerView and sets the view to GONE. Showing it again only needs
        // the view to become visible; no event is checked.
        banner.hideBannerView();
        SdkTestSupport.await(() -> events.contains("hidden"));
        assertEquals(View.GONE, banner.getVisibility());
        banner.showBannerView();
        SdkTestSupport.await(() -> banner.getVisibility() == View.VISIBLE);

        String target = server.getRootUrl() + "/trackers/click/banner-2";
        // The WebView client takes over the click link, returning true, and starts an ACTION_VIEW
        // intent with that same URL.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, target));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(target, opened.getDataString());
    }

    @Test
    public void anAppLoadsAnotherBannerIntoAViewNotYetInALayout() {
        // This banner is never added to a layout, yet after loadAd its measured size follows the
        // new 320x100 type.
        TapsellBannerView banner = new TapsellBannerView(activity, TapsellBannerType.BANNER_320x50, "zone-banner-1", recorder());
        SdkTestSupport.await(() -> events.contains("filled"));
        // events is cleared so that the next await waits for the second fill rather than the
        // first.
        events.clear();
        banner.loadAd(activity, "zone-banner-2", TapsellBannerType.BANNER_320x100);
        SdkTestSupport.await(() -> events.contains("filled"));
        List<AdServer.Recorded> requests = server.requests("/banners");
        assertEquals("zone-banner-2", requests.get(requests.size() - 1).json().get("zoneId").getAsString());
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(320 * density), banner.getMeasuredWidth());
        assertEquals(Math.round(100 * density), banner.getMeasuredHeight());
    }

    @Test
    public void anInvalidTypeOrAnEmptyZoneIsRefusedByTheView() {
        try {
            // The int constructor refuses type 9. Any RuntimeException counts as a refusal.
            new TapsellBannerView(activity, 9, "zone-banner-1");
            fail("type 9 accepted");
        } catch (RuntimeException expected) {
        }
        try {
            new TapsellBannerView(activity, TapsellBannerType.BANNER_320x50, "");
            fail("empty zone accepted");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void aZoneWithoutBannerLeavesTheViewGone() {
        // A zone with no banner produces only "noAd" and leaves the view GONE.
        TapsellBannerView banner = new TapsellBannerView(activity, TapsellBannerType.BANNER_320x50, "zone-without-banner", recorder());
        SdkTestSupport.await(() -> !events.isEmpty());
        assertEquals(List.of("noAd"), events);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void hidingBeforeTheFillIsIgnored() {
        TapsellBannerView banner = new TapsellBannerView(activity, TapsellBannerType.BANNER_250x250, "zone-banner-1", recorder());
        // Hiding before the fill has no effect: no "hidden" event is reported, and the banner is
        // visible once filled.
        banner.hideBannerView();
        SdkTestSupport.await(() -> events.contains("filled"));
        assertFalse(events.contains("hidden"));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
