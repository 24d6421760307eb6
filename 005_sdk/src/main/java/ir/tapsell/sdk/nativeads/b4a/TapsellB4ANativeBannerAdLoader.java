/*
 * Requests native banner ads, keeps each one under its suggestion id, and later fills one into
 * caller-supplied views while tracking how long it stays visible. The cycle is
 * requestNativeBannerAd, which caches a wrapper and returns its id, then fillNativeBannerAd, which
 * takes the wrapper out and builds a loader. The loader's fillAd does all view work on the main
 * thread. A scroll listener and a 200 ms polling chain on the shared main-looper handler report
 * the doing state once. They report the done state after 2000 ms of continuous visibility, or on a
 * click. Report-once flags live on the wrapper, and the static filledViews map decides which
 * loader still owns a view.
 */
package ir.tapsell.sdk.nativeads.b4a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.image.ImageLoader;
import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.nativeads.NativeBannerAdWrapper;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdListener;
import ir.tapsell.sdk.nativeads.TapsellNativeManager;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion;
import ir.tapsell.sdk.networkcacheutils.ImageLoadOptions;
import ir.tapsell.sdk.report.DoneSuggestion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class TapsellB4ANativeBannerAdLoader implements NoProguard {

    private final NativeBannerAdWrapper adWrapper;
    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * Stands in for the whole ad when checking visibility. fillAd sets it on the main thread, and
     * until then countMillisecondsOnScreen treats the ad as off screen.
     */
    private View referenceView = null;


    /**
     * Because of this handler, every polling tick and every scroll callback runs on the UI thread,
     * so the wrapper flags are read and written on that one thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Filled only by requestNativeBannerAd and emptied by fillNativeBannerAd, so an entry lives
     * from the ad's arrival until its first fill.
     */
    public static final Map<String, NativeBannerAdWrapper> cachedAds = Collections.synchronizedMap(new HashMap<String, NativeBannerAdWrapper>());

    /**
     * The ad last filled into each reference view, so the loader of an ad filled over stops
     * counting and listening to scrolls.
     */
    private static final Map<View, NativeBannerAdWrapper> filledViews = Collections.synchronizedMap(new WeakHashMap<View, NativeBannerAdWrapper>());

    /**
     * Zero means the screen size is not yet known. onScreen fetches it once per loader, the first
     * time a visible view reaches that check.
     */
    private int screenW = 0;
    private int screenH = 0;

    public TapsellB4ANativeBannerAdLoader(Context context, NativeBannerAdWrapper adWrapper) {
        this.adWrapper = adWrapper;
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Shown and overlapping the screen counts as on screen. The left and top edges are tested
     * through the far edge, so a view at x = -300 with width 200 ends at -100 and counts as off.
     * The right and bottom edges test the view's origin, so on a 1080x1920 screen a view at y =
     * 1920 still counts as on.
     */
    private boolean onScreen(View view) {
        if (!view.isShown())
            return false;

        int[] location = {-1, -1};
        view.getLocationOnScreen(location);
        if (location[0] + view.getWidth() < 0) {
            return false;
        }
        if (location[1] + view.getHeight() < 0) {
            return false;
        }
        if (this.screenW == 0 || this.screenH == 0) {
            // Without a context the size cannot be read, so the view counts as off screen.
            if (context != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // Above API 13 the size comes from getSize; older devices use the display's width
                // and height getters.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    this.screenW = size.x;
                    this.screenH = size.y;
                } else {
                    this.screenW = display.getWidth();  // deprecated
                    this.screenH = display.getHeight();  // deprecated
                }
            } else
                return false;
        }
        return location[0] <= this.screenW && location[1] <= this.screenH;
    }

    /**
     * Adds the elapsed time to the wrapper's total, and either reschedules itself or reports done.
     * Traced from fillAd's first call with 0: the total is stored as 0, then grows to 200, 400 and
     * so on up to 1800 on later ticks. On the tick where the sum reaches 2000 the done report goes
     * out, about two seconds after the view became visible, and the chain ends.
     */
    private void countMillisecondsOnScreen(final long millisecondsElapsed) {
        if (this.adWrapper == null || this.adWrapper.getAdSuggestion() == null)
            return;
        long newValue = adWrapper.getTotalTimeOnScreen() + millisecondsElapsed;
        // The filledViews check stops a loader whose reference view has since been filled with
        // another ad, even if the view is still visible.
        if (referenceView != null && filledViews.get(referenceView) == adWrapper && onScreen(referenceView)) {
            if (newValue >= 2000) {

                // The click handler shares this flag, so whichever path comes first sends the only
                // done report.
                if (!this.adWrapper.isDoneStateReported()) {
                    this.adWrapper.setDoneStateReported(true);
                    this.adWrapper.setTotalTimeCountdownStarted(false);
                    // The tracker report needs both ids, but reportAdIsDone below is sent either
                    // way.
                    if (this.adWrapper.getAdSuggestion() != null && this.adWrapper.getAdSuggestion().getSuggestionId() != null
                                                        && this.adWrapper.getAdSuggestion().getCallToActionId() != null) {
                        WebServices.sendTrackerReport(this.context, DoneSuggestion.create(this.adWrapper.getAdSuggestion(), 100, 2), null);
                    }
                    adWrapper.getAdSuggestion().reportAdIsDone(context, null);
                }
            } else {
                // The new total is stored only while it is below the threshold; the tick that
                // crosses 2000 leaves the stored total at its last value.
                adWrapper.setTotalTimeOnScreen(newValue);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            countMillisecondsOnScreen(200);
                        } catch (Throwable th) {
                            // A failing tick is logged rather than thrown on the main thread, but
                            // no new tick is scheduled, so counting stops until a scroll starts a
                            // new countdown.
                            ExceptionUtils.sendStackTraceToLog(th);
                        }
                    }
                }, 200);
            }
        } else {
            // Leaving the screen resets the total to zero, so the 2000 ms must be continuous. An ad
            // filled over stops here too.
            adWrapper.setTotalTimeOnScreen(0);
            adWrapper.setTotalTimeCountdownStarted(false);
        }
    }

    /**
     * The filled report goes out at most once per wrapper, on the caller's thread, before the
     * posted view work runs. The argument checks inside the runnable throw on the main thread, not
     * to the caller of fillAd.
     */
    public void fillAd(final TextView title, final TextView description, final ImageView banner
            , final ImageView icon, final TextView callToAction, final TextView tapsellLabel
            , final ViewGroup adView) {
        if (adWrapper != null && adWrapper.getAdSuggestion() != null && !adWrapper.isFilledStateReported()) {
            adWrapper.setFilledStateReported(true);
            adWrapper.getAdSuggestion().reportAdIsFilled(context);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adWrapper == null || adWrapper.getAdSuggestion() == null)
                    throw new IllegalArgumentException("Null ad passed to show as native banner.");
                if (title == null)
                    throw new IllegalArgumentException("Banner ad must contain a Label as title.");
                // The view used for visibility is the label if given, otherwise the container,
                // otherwise the title.
                if (tapsellLabel != null)
                    referenceView = tapsellLabel;
                else if (adView != null)
                    referenceView = adView;
                else
                    referenceView = title;
                // Registering here makes this loader the view's owner. A loader that filled the
                // same view earlier now finds a different wrapper, so its polling and its scroll
                // listener stop.
                filledViews.put(referenceView, adWrapper);


                // A new listener is added on every fill, and an outdated one is removed only on
                // the next scroll after its ad was replaced.
                referenceView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (filledViews.get(referenceView) != adWrapper) {
                            referenceView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            return;
                        }
                        // While the view is visible and done has not been reported, the doing
                        // state is reported at most once, and a countdown starts unless one is
                        // running.
                        if (referenceView != null && onScreen(referenceView) && !adWrapper.isDoneStateReported()) {
                            if (!adWrapper.isDoingStateReported()) {
                                adWrapper.setDoingStateReported(true);
                                if (adWrapper.getAdSuggestion() != null)
                                    adWrapper.getAdSuggestion().reportAdIsDoing(context);
                            }
                            // The flag keeps a second polling chain from starting while one is
                            // running. It is cleared when the view goes off screen or done is
                            // reported, so a later scroll can start counting again from zero.
                            if (!adWrapper.isTotalTimeCountdownStarted()) {
                                adWrapper.setTotalTimeCountdownStarted(true);


                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            countMillisecondsOnScreen(200);
                                        } catch (Throwable th) {
                                            ExceptionUtils.sendStackTraceToLog(th);
                                        }
                                    }
                                }, 200);
                            }
                        }
                    }
                });


                // With 0 elapsed this either resets the total and the flag (not visible) or starts
                // polling at once (visible), as the countdown the scroll listener waits on.
                adWrapper.setTotalTimeCountdownStarted(true);
                // Clearing the flag on the off-screen path is what lets the scroll listener start
                // a countdown later.
                countMillisecondsOnScreen(0);
                if (tapsellLabel != null) {
                    tapsellLabel.setVisibility(View.VISIBLE);
                    // The label is made visible and given a fixed text, whatever it held before.
                    tapsellLabel.setText("آگهی");
                }
                // The first click sends each third-party tracking URL and the done reports, unless
                // visibility already sent them. Every click, first or not, opens the
                // call-to-action URL with ACTION_VIEW.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (adWrapper.getAdSuggestion() != null) {
                            if (!adWrapper.isDoneStateReported()) {

                                if (adWrapper.getAdSuggestion().getCreative() != null
                                        && adWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls() != null)
                                    for (int i = 0; i < adWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().size(); i++)
                                        WebServices.callUrl(context,
                                                adWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
                                adWrapper.setDoneStateReported(true);
                                if (adWrapper.getAdSuggestion() != null && adWrapper.getAdSuggestion().getSuggestionId() != null
                                        && adWrapper.getAdSuggestion().getCallToActionId() != null) {
                                    WebServices.sendTrackerReport(context, DoneSuggestion.create(adWrapper.getAdSuggestion(), 100, 2), null);
                                }
                                adWrapper.getAdSuggestion().reportAdIsDone(context, null);
                            }

                            String url = adWrapper.getAdSuggestion().getCreative().getCallToActionUrl();

                            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            context.startActivity(viewIntent);


                        }
                    }
                };
                // Clicks go to the call-to-action view when there is one, and to the container
                // otherwise. With neither, filling stops with an exception, after the scroll
                // listener and countdown are already set up.
                if (callToAction == null) {
                    if (adView == null) {
                        throw new IllegalArgumentException("Banner ad view must contain a TextView/Button as call-to-action button or a Panel as ad container for handling clicks.");
                    }
                    adView.setOnClickListener(onClickListener);

                } else {
                    callToAction.setText(adWrapper.getAdSuggestion().getCreative().getCallToActionText());

                    callToAction.setOnClickListener(onClickListener);
                }

                title.setText(adWrapper.getAdSuggestion().getTitle());
                if (icon != null) {
                    ImageLoadOptions options = new ImageLoadOptions();

                    // The icon is loaded with default options; the banner below asks for a
                    // low-memory decode instead.
                    imageLoader.load(adWrapper.getAdSuggestion().getIconUrl(), icon, null, null, options);

                }
                if (banner != null) {
                    String bannerUrl = adWrapper.getAdSuggestion().getCreative().getLandscapeStaticImageUrl();
                    // A creative without a landscape image falls back to its portrait image.
                    if (bannerUrl == null)
                        bannerUrl = adWrapper.getAdSuggestion().getCreative().getPortraitStaticImageUrl();
                    ImageLoadOptions options = new ImageLoadOptions();
                    options.setDecodeConfig(ImageLoadOptions.DecodeConfig.HIGHEST_CONFIG_LOW_MEMORY);
                    imageLoader.load(bannerUrl, banner, null, null, options);
                }
                if (description != null) {
                    // The description is parsed as HTML, so its markup is rendered instead of
                    // shown as text.
                    description.setText(Html.fromHtml(adWrapper.getAdSuggestion().getDescription()));
                }
            }
        });
    }


    /**
     * Passes every outcome straight to the caller's listener, except a filled request. That ad is
     * wrapped, cached under its suggestion id as a string, and only that id is returned. The
     * caller must keep the id for fillNativeBannerAd.
     */
    public static void requestNativeBannerAd(Context context, String zoneId, final TapsellB4ANativeBannerAdLoadListener listener) {
        TapsellNativeManager.getNativeBannerAd(context, zoneId, new TapsellNativeBannerAdListener() {

            @Override
            public void onError(String s) {
                listener.onError(s);
            }

            @Override
            public void onAdAvailable(NativeBannerAdSuggestion ad) {
                NativeBannerAdWrapper adWrapper = new NativeBannerAdWrapper();
                adWrapper.setAdSuggestion(ad);
                // A second ad with the same suggestion id replaces the earlier wrapper.
                cachedAds.put(ad.getSuggestionId().toString(), adWrapper);
                listener.onRequestFilled(ad.getSuggestionId().toString());
            }

            @Override
            public void onNoAdAvailable() {
                listener.onNoAdAvailable();
            }

            @Override
            public void onNoNetwork() {
                listener.onNoNetwork();
            }
        });
    }

    /**
     * The holder stored under the id, or null.
     */
    public static NativeBannerAdWrapper getNativeBannerAd(String adId) {
        return cachedAds.get(adId);
    }

    public static void fillNativeBannerAd(Context context, String adId, TextView title, TextView description, ImageView banner
            , ImageView icon, TextView callToAction, TextView tapsellLabel, ViewGroup adView){
        // An unknown or already used id yields a null wrapper: logged, nothing is filled.
        if (TapsellB4ANativeBannerAdLoader.cachedAds.get(adId) == null) {
            Logger.LogError("No native banner ad with id " + adId + " to fill");
            return;
        }
        // The loader is not kept anywhere. It stays alive only through the posted runnable, the
        // scroll listener and the polling chain, which all reference it.
        TapsellB4ANativeBannerAdLoader tapsellNativeBannerAdLoader = new TapsellB4ANativeBannerAdLoader(context, TapsellB4ANativeBannerAdLoader.cachedAds.get(adId));
        tapsellNativeBannerAdLoader.fillAd(title, description, banner, icon, callToAction, tapsellLabel, adView);
        // Removed right after the fill is posted, so each id can be filled once. A second call
        // with the same id is logged and ignored, while the posted work still holds the wrapper.
        TapsellB4ANativeBannerAdLoader.cachedAds.remove(adId);
    }
}
