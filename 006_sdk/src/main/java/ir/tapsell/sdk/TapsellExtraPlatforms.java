package ir.tapsell.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.core.PermissionHelper;
import ir.tapsell.sdk.core.PermissionListener;
import ir.tapsell.sdk.core.TapsellAdvertisingIdProvider;
import ir.tapsell.sdk.core.TapsellEventBus;
import ir.tapsell.sdk.core.TapsellTrackerThread;
import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.network.requestmodels.VideoSuggestionsListRequest;
import ir.tapsell.sdk.utils.PermissionUtils;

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
    public static void showAd(final Activity context, final String id, final boolean backDisabled, final boolean immersiveMode, final int rotationMode, final boolean showDialog) {
        if (context == null) {
            Logger.LogError("Null context");
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.LogError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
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
                        Logger.LogError(" Ad found in cache");
                        TapsellShowOptions options = new TapsellShowOptions();
                        options.setBackDisabled(backDisabled);
                        options.setImmersiveMode(immersiveMode);
                        options.setRotationMode(rotationMode);
                        options.setShowDialog(showDialog);
                        ad.show(context, options, null);
                    } else {
                        Logger.LogError("TapsellExtraPlatforms: Ad not found in cache");
                    }

                } catch (Throwable e) {
                    ExceptionUtils.sendStackTraceToLog(e);
                }
            }
        });
    }

    /**
     * Sets the in-memory log flag and also stores the setting. isDebugMode reads only the stored
     * value.
     */
    public static void setDebugMode(Activity activity, boolean debugMode) {
        Logger.setShallLog(debugMode);
        TapsellSharedPreferences.getInstance().setDebugMode(activity, debugMode);
    }

    public static boolean isDebugMode(Activity activity) {
        return TapsellSharedPreferences.getInstance().getDebugMode(activity);
    }

    public static void setAppUserId(Activity context, String userId) {
        TapsellSharedPreferences.getInstance().setAppUserId(context.getApplicationContext(), userId);
    }

    public static String getAppUserId(Activity context) {
        return TapsellSharedPreferences.getInstance().getAppUserId(context);
    }

    /**
     * @deprecated use {@link #setPermissionHandlerConfig(Activity, int)} instead.
     */
    @Deprecated
    public static void setAutoHandlePermissions(Activity activity, boolean enable) {
        // true maps to config 1 and false to config 0; without READ_PHONE_STATE in the manifest
        // config 0 is stored. Only configs 1 and 2 let requestAd ask for the permission itself.
        TapsellSharedPreferences.getInstance().setAutoHandlePermissions(activity.getApplicationContext(),
                enable && PermissionUtils.hasPermission(activity, Manifest.permission.READ_PHONE_STATE) ? 1 : 0);
    }

    /**
     * This method lets you set the PermissionHandlerConfig for permission handlers.
     */
    public static void setPermissionHandlerConfig(Activity activity, int permissionHandlerConfig) {
        TapsellSharedPreferences.getInstance().setAutoHandlePermissions(activity.getApplicationContext(),
                PermissionUtils.hasPermission(activity, Manifest.permission.READ_PHONE_STATE) ? permissionHandlerConfig : 0);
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
            Logger.LogError("Null context");
            return false;
        }
        // Stored before the permission check, so the SDK counts as initialized even when
        // READ_PHONE_STATE is missing.
        TapsellSharedPreferences.getInstance().setDeveloperKey(context.getApplicationContext(), appKey);
        // The install check is scheduled only with READ_PHONE_STATE granted. It is not retried
        // here if the permission is granted later.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TapsellTrackerThread.runNewThreadIfNeeded(context.getApplicationContext());
        }
        TapsellAdvertisingIdProvider.getAndSaveAdvertisingId(context.getApplicationContext());
        TapsellManager.initialize(context.getApplicationContext());
        Logger.LogError("Tapsell SDK v. "+getVersion()+" initialized successfully.");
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
        // TapsellEventBus.
        if (activity == null) {
            String s = "Null context";
            Logger.LogError(s);
            TapsellEventBus.getInstance().notifyOnError(zoneId, s);
            return false;
        }

        // This guard depends on initialize having stored an app id first.
        if (TapsellSharedPreferences.getInstance().getDeveloperKey(activity) == null) {
            String s = "Tapsell must be initialized before requesting ad";
            Logger.LogError(s);
            TapsellEventBus.getInstance().notifyOnError(zoneId, s);
            return false;
        }

        // cacheNextAd true gives option value 1 and false gives 2.
        final TapsellAdRequestOptions options = new TapsellAdRequestOptions(
                cacheNextAd ? VideoSuggestionsListRequest.CACHE_TYPE_CACHED : VideoSuggestionsListRequest.CACHE_TYPE_STREAMED);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The permission is checked on the UI thread, where the permission dialog must
                    // be shown.
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Configs 1 and 2 let the SDK request the permission itself
                        boolean canHandleAutomatically = TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity) == 1
                                || TapsellSharedPreferences.getInstance().getAutoHandlePermissions(activity) == 2;
                        // Runtime permission dialogs exist only from API 23 (M). On older
                        // versions, or with other configs, a missing grant only logs and no ad is
                        // requested.
                        if (canHandleAutomatically && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PermissionHelper.RequestPermissions(activity,
                                    new String[] {Manifest.permission.READ_PHONE_STATE}, 123,
                                    null, null, null, null, null,
                                    new PermissionListener(){

                                        @Override
                                        public void onPermissionsGranted() {
                                            // The request continues after a grant or a denial. An
                                            // invalid result only logs, and the listener is not
                                            // notified.
                                            requestAdWithPermission(activity, zoneId, options);
                                        }

                                        @Override
                                        public void onPermissionsDenied() {
                                            Logger.LogError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
                                            requestAdWithPermission(activity, zoneId, options);
                                        }

                                        @Override
                                        public void onInvalidPermissions() {
                                            Logger.LogError("Invalid permission: " + Manifest.permission.READ_PHONE_STATE);
                                        }
                                    });
                        } else {
                            Logger.LogError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
                        }
                    }
                    else {
                        requestAdWithPermission(activity, zoneId, options);
                    }

                } catch (Throwable e) {
                    ExceptionUtils.sendStackTraceToLog(e);
                }
            }
        });
        // true means the request was queued, not that an ad is available. The outcome arrives
        // through TapsellEventBus.
        return true;
    }

    private static void requestAdWithPermission(final Activity activity, String zoneId, TapsellAdRequestOptions options) {
        // An empty zone id and null are treated as the same zone, both for lookup and for the zone
        // reported to the listener.
        if ("".equals(zoneId)) {
            Logger.LogError("Empty zoneId was replaced with null.");
            zoneId = null;
        }
        // A valid stored ad is returned at once, with no network fetch.
        TapsellAd ad = TapsellManager.getValidCachedAd(activity.getApplicationContext(), zoneId, null);
        if (ad != null) {
            Logger.LogError("Ad is found and valid! returning to listener");
            // If an ad is found and it is valid then return it to listener.
            TapsellEventBus.getInstance().notifyOnAdAvailable(zoneId, ad);
        } else {
            Logger.LogError("Ad is not found :-( fetching new ad ...");
            // If there is no cached ad for the given zone do the fetching procedure ...
            TapsellManager.requestAd(activity.getApplicationContext(), zoneId, options);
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
            Logger.LogError("Null context");
            return false;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.LogError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return false;
        }
        return TapsellManager.isAdReadyToShow(context.getApplicationContext(), id);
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
            Logger.LogError("Null activity");
            return;
        }
        TapsellManager.setMaxAllowedBandwidthUsage(activity.getApplicationContext(), bytes);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Activity activity, int percentage) {
        if (activity == null) {
            Logger.LogError("Null activity");
            return;
        }
        TapsellManager.setMaxAllowedBandwidthUsagePercentage(activity.getApplicationContext(), percentage);
    }

    /**
     * Removes both the byte limit and the percentage limit.
     */
    public static void clearBandwidthUsageConstrains(Activity activity) {
        if (activity == null) {
            Logger.LogError("Null activity");
            return;
        }
        TapsellManager.clearBandwidthUsageConstrains(activity.getApplicationContext());
    }
}
