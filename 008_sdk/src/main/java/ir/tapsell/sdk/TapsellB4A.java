package ir.tapsell.sdk;

import android.app.Activity;

/**
 * Bridges direct-ad events to one static TapsellB4AListener. Every instance shares it, so the last
 * setB4AListener call wins.
 */
public class TapsellB4A extends TapsellEmptyDirectAdRequestManager implements NoProguard {

    private static TapsellB4AListener listener = null;

    public static void setB4AListener(TapsellB4AListener listener1) {
        listener = listener1;
    }

    /**
     * Always returns true; the result says nothing about whether setup succeeded.
     */
    public static boolean initialize(Activity activity, String appKey, String xorKey) {
        SdkConstants.a(activity.getApplicationContext(), appKey, xorKey);
        return true;
    }

    /**
     * Always returns true; it does not wait for an ad to arrive.
     */
    public static boolean requestAd(Activity activity, String zoneId, boolean cacheImmediately) {
        TapsellAdRequestOptions tapsellAdRequestOptions = new TapsellAdRequestOptions();
        // 1: cache immediately, 2: delayed caching
        tapsellAdRequestOptions.setCacheType(cacheImmediately ? 1 : 2);
        SdkConstants.a(activity.getApplicationContext(), zoneId, tapsellAdRequestOptions);
        return true;
    }

    public static String getVersion() {
        return "4.0.4";
    }


    /**
     * Passes the Activity itself, unlike the other methods here, which pass its application
     * context.
     */
    public static void showAd(Activity activity, String zoneId, boolean useNonCacheableAsCacheable, boolean enableBackDialog, int directCacheSize, boolean showLoading) {
        SdkConstants.a(activity, zoneId, useNonCacheableAsCacheable, enableBackDialog, directCacheSize, showLoading);
    }

    public static void setDebugMode(Activity activity, boolean isDebugMood) {
        SdkConstants.a(activity.getApplicationContext(), isDebugMood);
    }

    public static boolean isDebugMode(Activity activity) {
        return SdkConstants.a(activity.getApplicationContext());
    }

    public static void setAppUserId(Activity activity, String appUserId) {
        SdkConstants.a(activity.getApplicationContext(), appUserId);
    }

    public static String getAppUserId(Activity activity) {
        return SdkConstants.b(activity.getApplicationContext());
    }

    public static void setPermissionHandlerConfig(Activity activity, int permissionHandlerConfig) {
        SdkConstants.a(activity.getApplicationContext(), permissionHandlerConfig);
    }

    public static void setMaxAllowedBandwidthUsage(Activity activity, int maxBandwidthUsage) {
        SdkConstants.b(activity.getApplicationContext(), maxBandwidthUsage);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Activity activity, int maxBandwidthPercentage) {
        SdkConstants.c(activity.getApplicationContext(), maxBandwidthPercentage);
    }

    public static void clearBandwidthUsageConstrains(Activity activity) {
        SdkConstants.c(activity.getApplicationContext());
    }


    @Override
    public boolean needsDirectAdCaching() {
        return true;
    }

    /**
     * With no listener set, this event and every other direct event are dropped without notice.
     */
    @Override
    public void onDirectError(String zoneId, String message) {
        if (listener != null)
            listener.onError(zoneId, message);
    }

    @Override
    public void onDirectAdAvailable(String zoneId, TapsellAd ad) {
        // The listener takes the zone id first, then the ad id taken from the ad.
        if (listener != null)
            listener.onAdAvailable(zoneId, ad.getId());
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
     * Here the first argument is an ad id. The zone id is read from the ad and passed to the
     * listener first.
     */
    @Override
    public void onDirectAdOpened(String adId, TapsellAd ad) {
        if (listener != null)
            listener.onOpened(ad.getZoneId(), adId);
    }

    @Override
    public void onDirectAdClosed(String adId, TapsellAd ad) {
        if (listener != null)
            listener.onClosed(ad.getZoneId(), adId);
    }

    @Override
    public void onDirectAdShowFinished(String adId, TapsellAd ad, boolean completed) {
        if (listener != null)
            listener.onAdShowFinished(adId, ad.getId(), completed  , ad.isRewardedAd());
    }

}
