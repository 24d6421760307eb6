package ir.tapsell.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.install.AdEventDispatcher;
import ir.tapsell.sdk.install.AdvertisingIdFetcher;
import ir.tapsell.sdk.install.InstallReporter;
import ir.tapsell.sdk.install.PermissionCallback;
import ir.tapsell.sdk.install.PermissionRequester;
import ir.tapsell.sdk.logging.DebugLog;
import ir.tapsell.sdk.logging.ErrorLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for hosts that call the SDK by ad id and zone id. All ad work is posted to
 * the main thread.
 */
public class TapsellExtraPlatforms implements NoProguardAdobeAir {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread the caller is
     * on.
     */
    private final static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by ad id and synchronized, because callers and posted tasks may use it from different
     * threads. Caching a second ad with the same id replaces the first.
     */
    private static final Map<String, TapsellAd> cachedAds = Collections.synchronizedMap(new HashMap<String, TapsellAd>());

    /**
     * Ads with a null id are never cached, so showAd could not find them by id anyway.
     */
    public static void cacheAd(TapsellAd tapsellAd) {
        if (tapsellAd != null && tapsellAd.getId() != null) {
            cachedAds.put(tapsellAd.getId(), tapsellAd);
        }
    }

    public static void removeCachedAd(TapsellAd tapsellAd) {
        if (tapsellAd != null && tapsellAd.getId() != null) {
            cachedAds.remove(tapsellAd.getId());
        }
    }

    /**
     * A null id is ignored. An id that is not cached changes nothing.
     */
    public static void removeCachedAdWithId(String id) {
        if (id != null) {
            cachedAds.remove(id);
        }
    }

    /**
     * Fails quietly, with only a log entry, on a null activity or a missing READ_PHONE_STATE
     * grant. An unknown id only logs on the UI thread.
     */
    public static void showAd(Activity context, final String id, final boolean showDialog, final boolean isBackDisabled, final int extraFlags, final boolean isExpandable) {
        if (context == null) {
            DebugLog.logError("Null context");
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            DebugLog.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return;
        }

        // The lookup runs on the calling thread before posting, so an ad cached after this line is
        // not shown by this call.
        final TapsellAd ad = cachedAds.get(id);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Everything thrown while showing is logged here, so it never reaches the main
                // looper.
                try {
                    if (ad != null) {
                        DebugLog.logError(" Ad found in cache");
                        AdShowOptions options = new AdShowOptions();
                        options.setSkippable(showDialog);
                        options.setMuted(isBackDisabled);
                        options.setOrientation(extraFlags);
                        options.setImmersive(isExpandable);
                        ad.show(context, options);
                    } else {
                        DebugLog.logError("TapsellExtraPlatforms: Ad not found in cache");
                    }

                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }
            }
        });
    }

    /**
     * Sets the in-memory log flag and also stores the setting. isDebugMode reads only the stored
     * value.
     */
    public static void setDebugMode(Activity activity, boolean debugMode) {
        DebugLog.setEnabled(debugMode);
        Preferences.getInstance().setDebugMode(activity, debugMode);
    }

    public static boolean isDebugMode(Activity activity) {
        return Preferences.getInstance().isDebugMode(activity);
    }

    public static void setAppUserId(Activity context, String userId) {
        Preferences.getInstance().setAppUserId(context.getApplicationContext(), userId);
    }

    public static String getAppUserId(Activity context) {
        return Preferences.getInstance().getAppUserId(context);
    }

    /**
     * @deprecated use {@link #setPermissionHandlerConfig(Activity, int)} instead.
     */
    @Deprecated
    public static void setAutoHandlePermissions(Activity activity, boolean enable) {
        // true maps to config 1 and false to config 0. Only configs 1 and 2 let requestAd ask for
        // the permission itself.
        Preferences.getInstance().setPermissionHandlerConfig(activity.getApplicationContext(),
                enable ? 1 : 0);
    }

    /**
     * This method lets you set the PermissionHandlerConfig for permission handlers.
     */
    public static void setPermissionHandlerConfig(Activity activity, int permissionHandlerConfig) {
        Preferences.getInstance().setPermissionHandlerConfig(activity.getApplicationContext(), permissionHandlerConfig);
    }

    /**
     * This method initializes SDK and prepares it to be used.
     * @param context the calling activity
     * @param appKey the application key
     * @return false if the SDK cannot be initialized
     */
    public static boolean initialize(Activity context, String appKey) {
        // Returning false here leaves the app id unset, and requestAd then refuses to run.
        if (context == null) {
            DebugLog.logError("Null context");
            return false;
        }
        // Stored before the permission check, so the SDK counts as initialized even when
        // READ_PHONE_STATE is missing.
        Preferences.getInstance().setAppId(context.getApplicationContext(), appKey);
        // The install check is scheduled only with READ_PHONE_STATE granted. It is not retried
        // here if the permission is granted later.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            InstallReporter.scheduleCheck(context.getApplicationContext());
        }
        AdvertisingIdFetcher.fetchAdvertisingId(context.getApplicationContext());
        DebugLog.logError("Tapsell SDK v. "+getVersion()+" initialized successfully.");
        return true;
    }

    /**
     * This method requests ad asynchronously and notifies listener of ad availability.
     * @param activity the activity from which you're requesting, mostly Activity.this
     * @param zoneId may be empty; an empty zone id is treated as null.
     * @param cacheNextAd passed on to the request options.
     */
    public static boolean requestAd(final Activity activity, final String zoneId, final boolean cacheNextAd) {
        // Errors are reported both to the log and to the zone's listener through
        // AdEventDispatcher.
        if (activity == null) {
            String s = "Null context";
            DebugLog.logError(s);
            AdEventDispatcher.getInstance().notifyError(zoneId, s);
            return false;
        }

        // This guard depends on initialize having stored an app id first.
        if (Preferences.getInstance().getAppId(activity) == null) {
            String s = "Tapsell must be initialized before requesting ad";
            DebugLog.logError(s);
            AdEventDispatcher.getInstance().notifyError(zoneId, s);
            return false;
        }

        // cacheNextAd true gives option value 1 and false gives 2.
        final TapsellAdRequestOptions options = new TapsellAdRequestOptions(
                cacheNextAd ? 1 : 2);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The permission is checked on the UI thread, where the permission dialog must
                    // be shown.
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Configs 1 and 2 let the SDK request the permission itself
                        boolean canHandleAutomatically = Preferences.getInstance().getPermissionHandlerConfig(activity) == 1
                                || Preferences.getInstance().getPermissionHandlerConfig(activity) == 2;
                        // Runtime permission dialogs exist only from API 23 (M). On older
                        // versions, or with other configs, a missing grant only logs and no ad is
                        // requested.
                        if (canHandleAutomatically && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PermissionRequester.showPermissionDialog(activity,
                                    new String[] {Manifest.permission.READ_PHONE_STATE}, 123,
                                    null, null, null, null, null,
                                    new PermissionCallback(){

                                        @Override
                                        public void onGranted() {
                                            // The request continues only after a grant. Denial and
                                            // invalid results only log, and the listener is not
                                            // notified.
                                            requestAdWithPermission(activity, zoneId, options);
                                        }

                                        @Override
                                        public void onDenied() {
                                            DebugLog.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
                                        }

                                        @Override
                                        public void onInvalid() {
                                            DebugLog.logError("Invalid permission: " + Manifest.permission.READ_PHONE_STATE);
                                        }
                                    });
                        } else {
                            DebugLog.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
                        }
                    }
                    else {
                        requestAdWithPermission(activity, zoneId, options);
                    }

                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }
            }
        });
        // true means the request was queued, not that an ad is available. The outcome arrives
        // through AdEventDispatcher.
        return true;
    }

    private static void requestAdWithPermission(final Activity activity, String zoneId, TapsellAdRequestOptions options) {
        // An empty zone id and null are treated as the same zone, both for lookup and for the zone
        // reported to the listener.
        if ("".equals(zoneId)) {
            DebugLog.logError("Empty zoneId was replaced with null.");
            zoneId = null;
        }
        // A valid stored ad is returned at once, with no network fetch.
        TapsellAd ad = AdManager.findValidAd(activity.getApplicationContext(), zoneId, null);
        if (ad != null) {
            DebugLog.logError("Ad is found and valid! returning to listener");
            // If an ad is found and it is valid then return it to listener.
            AdEventDispatcher.getInstance().notifyAdAvailable(zoneId, ad);
        } else {
            DebugLog.logError("Ad is not found :-( fetching new ad ...");
            // If there is no cached ad for the given zone do the fetching procedure ...
            AdManager.fetchAd(activity.getApplicationContext(), zoneId, options, null);
        }

        // Empty hook run on the UI thread after the request
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Returns false for a null activity or a missing READ_PHONE_STATE grant, whatever is actually
     * stored.
     */
    public static boolean isAdReadyToShow(Activity context, String id) {
        if (context == null) {
            DebugLog.logError("Null context");
            return false;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            DebugLog.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return false;
        }
        return AdManager.isAdReady(context.getApplicationContext(), id);
    }

    public static String getVersion() {
        return "3.0.27";
    }

    /**
     * This method lets you limit the amount of bytes that can be used in this app for the given SDK.
     * @param activity the activity from which you're calling this, mostly Activity.this
     * @param bytes the maximum number of bytes that can be used.
     */
    public static void setMaxAllowedBandwidthUsage(Activity activity, long bytes) {
        // A null activity leaves the current limits unchanged.
        if (activity == null) {
            DebugLog.logError("Null activity");
            return;
        }
        AdManager.setMaxBandwidthUsage(activity.getApplicationContext(), bytes);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Activity activity, int percentage) {
        if (activity == null) {
            DebugLog.logError("Null activity");
            return;
        }
        AdManager.setMaxBandwidthUsagePercentage(activity.getApplicationContext(), percentage);
    }

    /**
     * Removes both the byte limit and the percentage limit.
     */
    public static void clearBandwidthUsageConstrains(Activity activity) {
        if (activity == null) {
            DebugLog.logError("Null activity");
            return;
        }
        AdManager.clearBandwidthUsageConstraints(activity.getApplicationContext());
    }
}
