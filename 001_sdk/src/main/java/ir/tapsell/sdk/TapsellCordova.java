/*
 * Bridges the ad SDK to a Cordova host: static methods take host calls and mostly pass them to
 * TapsellPlatformController, while an instance of this class serves as the direct communication
 * service that receives ad events. setCordovaListener stores the static listener and registers a
 * new instance with TapsellInjector, which then returns that instance instead of its default
 * service. Each event override reduces the TapsellAd to its id and forwards it to the listener.
 * Banner requests build their views on the main thread and place them using the host's position
 * codes.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.network.requestmodels.VideoSuggestionsListRequest;

public class TapsellCordova extends TapsellEmptyDirectAdRequestManager implements NoProguard {

    /**
     * Host-side position codes for requestBannerAd: a vertical code equal to TOP puts the banner
     * at the top and any other value puts it at the bottom; a horizontal LEFT or RIGHT pins that
     * side and any other value centers it.
     */
    private static final int TOP = 1;
    private static final int BOTTOM = 2;

    private static final int LEFT = 3;
    private static final int RIGHT = 4;
    private static final int CENTER = 5;
    /**
     * Static, so every registered instance forwards to the same listener, and replacing it
     * redirects all later events.
     */
    private static TapsellCordovaListener listener;

    @Override
    public boolean needsDirectAdCaching() {
        return true;
    }

    /**
     * Calling this again replaces both the listener and the registered service instance.
     */
    public static void setCordovaListener(TapsellCordovaListener listener) {
        TapsellCordova.listener = listener;
        TapsellInjector.setDirectCommunicationService(new TapsellCordova());
    }

    public static void setDebugMode(Context context, boolean debug) {
        TapsellPlatformController.setDebugMode(context, debug);
    }

    public static boolean isDebugMode(Context context) {
        return TapsellPlatformController.isDebugMode(context);
    }

    public static void setAppUserId(Context context, String appUserId) {
        TapsellPlatformController.setAppUserId(context, appUserId);
    }

    public static String getAppUserId(Context context) {
        return TapsellPlatformController.getAppUserId(context);
    }

    public static void initialize(Context context, String appKey) {
        TapsellPlatformController.initialize(context, appKey);
    }

    /**
     * Only the cache type is set from the host; all other request options are left as constructed.
     */
    public static void requestAd(Context context, String zoneId, boolean isCached) {
        TapsellAdRequestOptions options = new TapsellAdRequestOptions();
        // 1 = cached, 2 = streamed
        options.setCacheType(isCached ? VideoSuggestionsListRequest.CACHE_TYPE_CACHED : VideoSuggestionsListRequest.CACHE_TYPE_STREAMED);
        TapsellPlatformController.requestAd(context, zoneId, options);
    }

    public static void requestBannerAd(final Activity currentActivity, final String zoneId, int bannerType, int verticalGravity, int horizontalGravity) {
        // Views may only be created and attached on the main thread, so all layout work is posted
        // to the main looper, and this method returns before the banner exists.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each call adds a new full-screen FrameLayout over the activity content, so
                // repeated requests stack layouts instead of replacing the earlier banner.
                FrameLayout adFrameLayout = new FrameLayout(currentActivity);
                FrameLayout.LayoutParams adFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                currentActivity.addContentView(adFrameLayout, adFrameLayoutParams);
                TapsellBannerView tapsellBannerView = new TapsellBannerView(currentActivity, TapsellBannerType.fromValue(bannerType), zoneId);
                FrameLayout.LayoutParams tapsellBannerViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Example: verticalGravity 2 and horizontalGravity 5 give Gravity.BOTTOM |
                // Gravity.CENTER, a bottom-centered banner; verticalGravity 1 with
                // horizontalGravity 3 gives a top-left banner.
                tapsellBannerViewParams.gravity = (verticalGravity == TOP ? Gravity.TOP : Gravity.BOTTOM) |
                        (horizontalGravity == RIGHT ? Gravity.RIGHT : (horizontalGravity == LEFT ? Gravity.LEFT : Gravity.CENTER));
                adFrameLayout.addView(tapsellBannerView, tapsellBannerViewParams);
                // Raises the overlay above sibling views that were added to the content earlier.
                adFrameLayout.bringToFront();
            }
        });
    }

    public static void showAd(Context context, String adId, boolean backDisabled, boolean immersiveMode,
                              int rotationMode, boolean showDialog) {
        TapsellPlatformController.showAd(context, adId, backDisabled, immersiveMode, rotationMode, showDialog);
    }

    @Deprecated
    public static void setAutoHandlePermissions(Context context, boolean handle) {
        TapsellPlatformController.setAutoHandlePermissions(context, handle);
    }

    public static void setPermissionHandlerConfig(Context context, int permissionHandlerConfig) {
        TapsellPlatformController.setPermissionHandlerConfig(context, permissionHandlerConfig);
    }

    public static String getVersion() {
        return "3.1.0";
    }

    public static void setMaxAllowedBandwidthUsage(Context context, int maxBpsSpeed) {
        TapsellPlatformController.setMaxAllowedBandwidthUsage(context, maxBpsSpeed);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Context context, int maxPercentage) {
        TapsellPlatformController.setMaxAllowedBandwidthUsagePercentage(context, maxPercentage);
    }

    public static void clearBandwidthUsageConstrains(Context context) {
        TapsellPlatformController.clearBandwidthUsageConstrains(context);
    }

    /**
     * The null checks in these callbacks cover a null listener passed to setCordovaListener, which
     * still registers this class as the service.
     */
    @Override
    public void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
        if (listener != null)
            listener.onAdShowFinished(zoneId, ad.getId(), completed, ad.isRewardedAd());
    }

    @Override
    public void onDirectAdAvailable(String zoneId, TapsellAd ad) {
        if (listener != null)
            listener.onAdAvailable(zoneId, ad.getId());
    }

    @Override
    public void onDirectError(String zoneId, String message) {
        if (listener != null)
            listener.onError(zoneId, message);
    }

    @Override
    public void onDirectNoAdAvailable(String zoneId) {
        if (listener != null)
            listener.onNoAdAvailable(zoneId);
    }

    @Override
    public void onDirectNoNetwork(String zoneId) {
        if (listener != null)
            listener.onNoNetwork(zoneId);
    }

    @Override
    public void onDirectAdExpiring(String zoneId, TapsellAd ad) {
        if (listener != null)
            listener.onExpiring(zoneId, ad.getId());
    }

    /**
     * Closed and opened events report the zone stored on the ad, not the zoneId argument.
     */
    @Override
    public void onDirectAdClosed(String zoneId, TapsellAd ad) {
        if (listener != null)
            listener.onClosed(ad.getZoneId(), ad.getId());
    }

    @Override
    public void onDirectAdOpened(String zoneId, TapsellAd ad) {
        if (listener != null)
            listener.onOpened(ad.getZoneId(), ad.getId());
    }
}
