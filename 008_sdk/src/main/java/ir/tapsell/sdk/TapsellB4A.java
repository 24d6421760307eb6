package ir.tapsell.sdk;

import android.app.Activity;

import ir.tapsell.sdk.build.AdResponseModels;

/**
 * Bridges direct-ad events to one static TapsellB4AListener. Every instance shares it, so the last
 * setB4AListener call wins. The static on* forwarders flatten each event object into strings and
 * booleans.
 */
public class TapsellB4A extends TapsellEmptyDirectAdRequestManager implements NoProguard, NoProguardB4A {

    private static TapsellB4AListener listener = null;

    /**
     * Replaces any previous listener and registers this bridge as the sink of the SDK's direct-ad
     * events. Passing null silences all forwarding, because every callback returns early while the
     * listener is null.
     */
    public static void setB4AListener(TapsellB4AListener listener1) {
        listener = listener1;
        TapsellInjector.setDirectCommunicationService(new TapsellB4A());
    }

    /**
     * Always returns true; the result says nothing about whether setup succeeded. The app key is
     * handed on as given; xorKey is not used.
     */
    public static boolean initialize(Activity activity, String appKey, String xorKey) {
        TapsellPlatformController.initialize(activity.getApplicationContext(), appKey);
        return true;
    }

    /**
     * Always returns true; it does not wait for an ad to arrive.
     */
    public static boolean requestAd(Activity activity, String zoneId, boolean cacheImmediately) {
        TapsellAdRequestOptions tapsellAdRequestOptions = new TapsellAdRequestOptions();
        // 1: cache immediately, 2: delayed caching
        tapsellAdRequestOptions.setCacheType(cacheImmediately ? 1 : 2);
        TapsellPlatformController.requestAd(activity.getApplicationContext(), zoneId, tapsellAdRequestOptions);
        return true;
    }

    public static String getVersion() {
        return "4.0.4";
    }


    /**
     * Passes the Activity itself, unlike the other methods here, which pass its application
     * context. The second argument is the id of the ad to show (the one onAdAvailable gave), and
     * the rest are, by position, backDisabled, immersiveMode, rotationMode and showDialog.
     */
    public static void showAd(Activity activity, String adId, boolean backDisabled, boolean immersiveMode, int rotationMode, boolean showDialog) {
        TapsellPlatformController.showAd(activity, adId, backDisabled, immersiveMode, rotationMode, showDialog);
    }

    public static void setDebugMode(Activity activity, boolean isDebugMood) {
        TapsellPlatformController.setDebugMode(activity.getApplicationContext(), isDebugMood);
    }

    public static boolean isDebugMode(Activity activity) {
        return TapsellPlatformController.isDebugMode(activity.getApplicationContext());
    }

    public static void setAppUserId(Activity activity, String appUserId) {
        TapsellPlatformController.setAppUserId(activity.getApplicationContext(), appUserId);
    }

    public static String getAppUserId(Activity activity) {
        return TapsellPlatformController.getAppUserId(activity.getApplicationContext());
    }

    public static void setPermissionHandlerConfig(Activity activity, int permissionHandlerConfig) {
        TapsellPlatformController.setPermissionHandlerConfig(activity.getApplicationContext(), permissionHandlerConfig);
    }

    public static void setMaxAllowedBandwidthUsage(Activity activity, int maxBandwidthUsage) {
        TapsellPlatformController.setMaxAllowedBandwidthUsage(activity.getApplicationContext(), maxBandwidthUsage);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Activity activity, int maxBandwidthPercentage) {
        TapsellPlatformController.setMaxAllowedBandwidthUsagePercentage(activity.getApplicationContext(), maxBandwidthPercentage);
    }

    public static void clearBandwidthUsageConstrains(Activity activity) {
        TapsellPlatformController.clearBandwidthUsageConstrains(activity.getApplicationContext());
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

    /**
     * The first argument is the zone id, as TapsellEventBus passes it; the listener takes it first,
     * then the ad id.
     */
    @Override
    public void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
        if (listener != null)
            listener.onAdShowFinished(zoneId, ad.getId(), completed  , ad.isRewardedAd());
    }

    public static void onAdShowFinished(
            AdResponseModels.CompletionInfo adShowResult) {
        // A null result is dropped rather than forwarded, so the listener never sees a partly
        // empty event.
        if (listener != null && adShowResult != null)
            listener.onAdShowFinished(
                    adShowResult.getZoneId(),
                    adShowResult.getAdId(),
                    adShowResult.isCompleted(),
                    adShowResult.isRewarded()
            );
    }

    public static void onAdAvailable(AdResponseModels.AdInfo adInfo) {
        if (listener != null && adInfo != null)
            listener.onAdAvailable(
                    adInfo.getZoneId(),
                    adInfo.getAdId()
            );
    }

    public static void onError(AdResponseModels.ErrorInfo adErrorInfo) {
        if (listener == null || adErrorInfo == null)
            return;
        listener.onError(
                adErrorInfo.getZoneId(), adErrorInfo.getError()
        );
    }

    /**
     * The zoneId is forwarded as given, null included. Only a missing listener stops the call.
     */
    public  static void onNoAdAvailable(String zoneId) {
        if (listener == null)
            return;

        listener.onNoAdAvailable(zoneId);
    }

    public static void onNoNetwork(String zoneId) {
        if (listener == null)
            return;

        listener.onNoNetwork(zoneId);
    }

    public static void onExpiring(AdResponseModels.AdInfo adInfo) {
        if (listener != null && adInfo != null)
            listener.onExpiring(
                    adInfo.getZoneId(),
                    adInfo.getAdId()
            );
    }

    public static void onOpened(AdResponseModels.AdInfo adInfo) {
        if (listener != null && adInfo != null)
            listener.onOpened(
                    adInfo.getZoneId(),
                    adInfo.getAdId()
            );
    }

    public static void onClosed(AdResponseModels.AdInfo adInfo) {
        if (listener != null && adInfo != null)
            listener.onClosed(
                    adInfo.getZoneId(),
                    adInfo.getAdId()
            );
    }

}
