package ir.tapsell.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Static entry points that take an Activity and pass their arguments on unchanged to d_2; none of
 * them adds checks of its own.
 */
public class TapsellXamarin implements NoProguard {


    public static void showAd(Activity context, String zoneId, boolean cacheable, boolean backDisabled,
                              int orientation, boolean startVideoBeforeShowingBanners) {
        d_2.a(context, zoneId, cacheable, backDisabled, orientation, startVideoBeforeShowingBanners);
    }

    public static void setDebugMode(Activity context, boolean isDebug) {
        d_2.a(context, isDebug);
    }

    public static boolean isDebugMode(Activity context) {
        return d_2.a(context);
    }

    public static void setAppUserId(Activity context, String appUserId) {
        // The cast to Context selects the d_2.a(Context, String) overload, not the (Activity,
        // String) one that isAdReadyToShow calls.
        d_2.a((Context) context, appUserId);
    }

    public static String getAppUserId(Activity context) {
        return d_2.b(context);
    }

    @Deprecated
    public static void setAutoHandlePermissions(Activity context, boolean autoHandle) {
        d_2.b(context, autoHandle);
    }

    public static void setPermissionHandlerConfig(Activity context, int config) {
        d_2.a(context, config);
    }

    public static boolean initialize(Activity context, String sdkKey) {
        return d_2.b(context, sdkKey);
    }

    /**
     * Only the cache type is set on the options; every other request option keeps its default.
     */
    public static boolean requestAd(Activity context, String zoneId, boolean cacheable){
        TapsellAdRequestOptions options = new TapsellAdRequestOptions();
        // 1 = cached, 2 = streaming
        if (cacheable){
            options.setCacheType(1);
        }else{
            options.setCacheType(2);

        }
        return d_2.a(context, zoneId, options);
    }

    public static boolean isAdReadyToShow(Activity context, String zoneId){
        return d_2.a(context, zoneId);
    }

    /**
     * Returns a fixed literal, not a value read at runtime.
     */
    public static String getVersion() {
        return "3.0.32";
    }

    public static void setMaxAllowedBandwidthUsage(Activity context, int bandwidth){
        d_2.b(context, bandwidth);
    }
    public static void setMaxAllowedBandwidthUsagePercentage(Activity context, int percentage){
        d_2.c(context, percentage);
    }
    public static void clearBandwidthUsageConstrains(Activity context){
        d_2.c(context);
    }

}
