/*
 * Gives a cross-platform binding a flat set of static calls that need only an Activity and plain
 * values, so it never builds SDK objects itself. The main flow is initialize, then requestAd for a
 * zone, then isAdReadyToShow, then showAd. showAd and isAdReadyToShow read the ready ad from
 * TapsellManager using the application context. Every other call hands the Activity on to
 * TapsellPlatformController.
 */
package ir.tapsell.sdk;

import android.app.Activity;

/**
 * Static entry points that take an Activity and pass their arguments on unchanged to
 * TapsellPlatformController (the ready check, and showAd's lookup of the zone's ad, to
 * TapsellManager); none of them adds checks of its own.
 */
public class TapsellXamarin implements NoProguard {


    /**
     * The app gets no ad id: the ready ad of the zone (the one isAdReadyToShow finds) is shown.
     */
    public static void showAd(Activity context, String zoneId, boolean backDisabled, boolean immersiveMode,
                              int rotationMode, boolean showDialog) {
        // The ready ad is looked up under the application context, the same way isAdReadyToShow
        // checks it, so both see the same ad for the zone.
        TapsellAd ad = TapsellManager.getReadyAd(context.getApplicationContext(), zoneId);
        // If the zone has no ready ad, a null id is passed on instead of stopping here, and the
        // controller decides what happens.
        TapsellPlatformController.showAd(context, ad == null ? null : ad.getId(), backDisabled, immersiveMode, rotationMode, showDialog);
    }

    public static void setDebugMode(Activity context, boolean isDebug) {
        TapsellPlatformController.setDebugMode(context, isDebug);
    }

    public static boolean isDebugMode(Activity context) {
        return TapsellPlatformController.isDebugMode(context);
    }

    public static void setAppUserId(Activity context, String appUserId) {
        TapsellPlatformController.setAppUserId(context, appUserId);
    }

    public static String getAppUserId(Activity context) {
        return TapsellPlatformController.getAppUserId(context);
    }

    @Deprecated
    public static void setAutoHandlePermissions(Activity context, boolean autoHandle) {
        TapsellPlatformController.setAutoHandlePermissions(context, autoHandle);
    }

    public static void setPermissionHandlerConfig(Activity context, int config) {
        TapsellPlatformController.setPermissionHandlerConfig(context, config);
    }

    /**
     * Returns true in every case; it does not report whether initialization succeeded.
     */
    public static boolean initialize(Activity context, String sdkKey) {
        TapsellPlatformController.initialize(context, sdkKey);
        return true;
    }

    /**
     * The boolean only chooses the cache type in the options, and the result is always true. The
     * ad's outcome arrives later through the controller, not through this return value.
     */
    public static boolean requestAd(Activity context, String zoneId, boolean cacheable){
        TapsellAdRequestOptions options = new TapsellAdRequestOptions();
        // 1 = cached, 2 = streaming
        if (cacheable){
            options.setCacheType(1);
        }else{
            options.setCacheType(2);

        }
        TapsellPlatformController.requestAd(context, zoneId, options);
        return true;
    }

    public static boolean isAdReadyToShow(Activity context, String zoneId){
        return TapsellManager.isAdReadyToShow(context.getApplicationContext(), zoneId);
    }

    public static String getVersion() {
        return "3.0.32";
    }

    public static void setMaxAllowedBandwidthUsage(Activity context, int bandwidth){
        TapsellPlatformController.setMaxAllowedBandwidthUsage(context, bandwidth);
    }
    public static void setMaxAllowedBandwidthUsagePercentage(Activity context, int percentage){
        TapsellPlatformController.setMaxAllowedBandwidthUsagePercentage(context, percentage);
    }
    public static void clearBandwidthUsageConstrains(Activity context){
        TapsellPlatformController.clearBandwidthUsageConstrains(context);
    }

}
