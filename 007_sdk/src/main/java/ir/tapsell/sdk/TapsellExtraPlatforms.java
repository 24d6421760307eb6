package ir.tapsell.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.core.AdPermissionCallback;
import ir.tapsell.sdk.core.AdRequestNotifier;
import ir.tapsell.sdk.core.PermissionRequester;
import ir.tapsell.sdk.core.PhoneStateInitializer;
import ir.tapsell.sdk.core.SdkInitializer;
import ir.tapsell.sdk.logging.CrashReporter;
import ir.tapsell.sdk.logging.SdkLogger;
import ir.tapsell.sdk.utils.PermissionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for non-Java hosts. Work that shows or requests ads is posted to the main
 * looper.
 */
public class TapsellExtraPlatforms implements NoProguardB4A {


    /**
     * Bound to the main looper, so the posted show and request runnables run on the UI thread
     * whichever thread calls in.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * this is a place to save ads temporarily. Ads here are HashMap<adId,Ad>
     */
    private static final Map<String, TapsellAd> cachedAds = Collections.synchronizedMap(new HashMap<String, TapsellAd>());

    /**
     * Entries are keyed by ad id, so a second ad with the same id replaces the first. A null ad or
     * null id is ignored.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void cacheAd(TapsellAd tapsellAd) {
        if (tapsellAd == null || tapsellAd.getId() == null)
            return;
        cachedAds.put(tapsellAd.getId(), tapsellAd);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void removeCachedAd(TapsellAd tapsellAd) {
        if (tapsellAd == null || tapsellAd.getId() == null)
            return;
        cachedAds.remove(tapsellAd.getId());
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void removeCachedAdWithId(String adId) {
        if (adId == null)
            return;
        cachedAds.remove(adId);
    }

    // zoneId is adId here
    public static void showAd(final Activity activity, final String zoneId, final boolean fullscreen, final boolean muted, final int maxRetries, final boolean rewarded) {
        if (activity == null) {
            SdkLogger.log("Null context");
            return;
        }
        // Without READ_PHONE_STATE granted, showing is refused and nothing is posted.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            SdkLogger.log("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return;
        }
        // The lookup runs on the calling thread. An ad cached after this point is not seen by the
        // posted runnable.
        final TapsellAd ad = cachedAds.get(zoneId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ad != null) {
                        SdkLogger.log(" Ad found in cache");
                        // Show options are built fresh from the arguments on each call, and
                        // nothing carries over between calls.
                        AdShowSettings tapsellShowOptions = new AdShowSettings();
                        tapsellShowOptions.setFullscreen(fullscreen);
                        tapsellShowOptions.setMuted(muted);
                        tapsellShowOptions.setMaxRetries(maxRetries);
                        tapsellShowOptions.setRewarded(rewarded);
                        ad.show(activity, tapsellShowOptions);
                    } else {
                        SdkLogger.log("TapsellExtraPlatforms: Ad not found in cache");
                    }
                } catch (Throwable t) {
                    // A failure inside the posted work is reported here instead of being thrown on
                    // the main thread.
                    CrashReporter.report(t);
                }
            }
        });


    }

    /**
     * enables or disables Tapsell SDK's debug logging.
     *
     * @param enabled enable/disable debug mode
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void setDebugMode(Activity activity, boolean enabled) {
        SdkLogger.setDebugEnabled(enabled);
        DeviceIdentifiers.getInstance().setDebugMode(activity, enabled);
    }

    /**
     * Gets Tapsell SDK's debug mode status
     *
     * @return is debug mode enabled ?
     */
    public static boolean isDebugMode(Activity activity) {
        return DeviceIdentifiers.getInstance().isDebugMode(activity);
    }


    /**
     * Sets the unique id of the application's user.
     *
     * @param id unique application user id.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void setAppUserId(Activity activity, String id) {
        DeviceIdentifiers.getInstance().setAppUserId(activity.getApplicationContext(), id);
    }

    /**
     * get's application's user's unique id which is set by {@link #setAppUserId(android.app.Activity, String)}
     *
     * @return user id.
     */
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    public static String getAppUserId(Activity activity) {
        return DeviceIdentifiers.getInstance().getAppUserId(activity);
    }

    @Deprecated
    @SuppressWarnings({"UnusedDeclaration"})
    public static void setAutoHandlePermissions(Activity activity, boolean autoHandle) {
        @SuppressLint("InlinedApi")
        String readPhoneStatePermission = Manifest.permission.READ_PHONE_STATE;
        // autoHandle only takes effect when the permission is already granted. Otherwise the
        // stored config is forced to 0.
        if (PermissionUtils.hasPermission(activity, readPhoneStatePermission)) {
            DeviceIdentifiers.getInstance().setPermissionHandlerConfig(activity.getApplicationContext(), autoHandle ? 1 : 0);
        } else {
            DeviceIdentifiers.getInstance().setPermissionHandlerConfig(activity.getApplicationContext(), 0);
        }
    }

    /**
     * sets tapsell's permission handler config.
     *
     * @param config permission handler config
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static void setPermissionHandlerConfig(Activity activity, int config) {
        @SuppressLint("InlinedApi")
        String readPhoneStatePermission = Manifest.permission.READ_PHONE_STATE;
        // As above: without READ_PHONE_STATE the stored config is always 0, whatever value the
        // caller passes.
        if (PermissionUtils.hasPermission(activity, readPhoneStatePermission)) {
            DeviceIdentifiers.getInstance().setPermissionHandlerConfig(activity.getApplicationContext(), config);
        } else {
            DeviceIdentifiers.getInstance().setPermissionHandlerConfig(activity.getApplicationContext(), 0);
        }
    }

    /**
     * initializes Tapsell SDK with default settings.
     *
     * @param sdkKey SDK Key from Tapsell system
     * @return returns true if initialization is successful.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static boolean initialize(Activity activity, String sdkKey) {
        if (activity == null) {
            SdkLogger.log("Null context");
            return false;
        }

        // The app key is stored first. requestAd treats a null stored key as meaning initialize
        // was never called.
        DeviceIdentifiers.getInstance().setAppKey(activity.getApplicationContext(), sdkKey);
        // Phone-state setup runs only when the permission is already granted. Initialization
        // continues without it.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            PhoneStateInitializer.initialize(activity.getApplicationContext());
        }
        SdkInitializer.initialize(activity.getApplicationContext());
        SdkLogger.log("Tapsell SDK v. 3.0.31 initialized successfully.");


        AdFetcher.init((Context) activity.getApplicationContext());

        // Returns false only for a null activity.
        return true;
    }


    public static boolean requestAd(final Activity activity, final String zoneId, final boolean cacheAd) {
        final String nullContext = "Null context";
        final String noInit = "Tapsell must be initialized before requesting ad";

        if (activity == null) {
            final String errorMsg = nullContext;
            SdkLogger.log(errorMsg);
            AdRequestNotifier.getInstance().notifyError(zoneId, errorMsg);
            return false;
        }

        // The error is logged and also pushed to listeners through notifyError, so the host hears
        // about it.
        if (DeviceIdentifiers.getInstance().getAppKey(activity) == null) {
            final String errorMsg = noInit;
            SdkLogger.log(errorMsg);
            AdRequestNotifier.getInstance().notifyError(zoneId, errorMsg);
            return false;
        }

        // cacheAd true gives request option 1 and false gives 2.
        final TapsellAdRequestOptions options = new TapsellAdRequestOptions(cacheAd ? 1 : 2);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Config 1 or 2 allows asking for the permission. Any other value,
                        // including the 0 forced by the setters above, logs the denial and drops
                        // the request.
                        if (DeviceIdentifiers.getInstance().getPermissionHandlerConfig(activity) == 1 || DeviceIdentifiers.getInstance().getPermissionHandlerConfig(activity) == 2) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Runtime permission prompts exist only from API 23. Below that, a
                                // missing permission is logged and the request is dropped.
                                PermissionRequester.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 123,
                                        null, null, null, null, null, new AdPermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                requestAdWithPermission(activity, zoneId, options);
                                            }

                                            @Override
                                            public void onDenied() {
                                                String errorMsg = "Permission denied: " + Manifest.permission.READ_PHONE_STATE;
                                                SdkLogger.log(errorMsg);
                                                // A denial still goes ahead with the request. Only
                                                // onInvalid abandons it.
                                                requestAdWithPermission(activity, zoneId, options);
                                            }

                                            @Override
                                            public void onInvalid() {
                                                String errorMsg = "Invalid permission: " + Manifest.permission.READ_PHONE_STATE;
                                                SdkLogger.log(errorMsg);
                                            }
                                        });
                            } else {
                                String errorMsg = "Permission denied: " + Manifest.permission.READ_PHONE_STATE;
                                SdkLogger.log(errorMsg);
                            }
                        } else {
                            String errorMsg = "Permission denied: " + Manifest.permission.READ_PHONE_STATE;
                            SdkLogger.log(errorMsg);
                        }
                    } else {
                        requestAdWithPermission(activity, zoneId, options);
                    }
                } catch (Throwable t) {
                    CrashReporter.report(t);
                }
            }
        });
        // True means the request was queued, not that an ad is available. Permission outcomes
        // reach only the log.
        return true;
    }

    private static void requestAdWithPermission(final Activity activity, final String zoneId,
                                                final TapsellAdRequestOptions options) {

        String zoneIdNull = zoneId;
        // An empty zone id becomes null before both the cache lookup and the fetch, so "" and null
        // name the same zone.
        if ("".equals(zoneId)) {
            SdkLogger.log("Empty zoneId was replaced with null.");
            zoneIdNull = null;
        }

        // A cached ad that is still valid for the zone is announced at once instead of being
        // fetched again.
        TapsellAd pendingAd = AdFetcher.getCachedAd(activity.getApplicationContext(), zoneIdNull, null);
        if (pendingAd != null) {
            SdkLogger.log("Ad is found and valid! returning to listener");
            AdRequestNotifier.getInstance().notifyAdAvailable(zoneIdNull, pendingAd);
        } else {
            SdkLogger.log("Ad is not found :-( fetching new ad ...");
            AdFetcher.requestAd(activity.getApplicationContext(), zoneIdNull, options, null);
        }
    }


    public static boolean isAdReadyToShow(Activity activity, String zoneId) {
        if (activity == null) {
            SdkLogger.log("Null context");
            return false;
        }
        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            SdkLogger.log("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return false;
        }


        // Unlike showAd, this asks AdFetcher's cache by zone rather than the cachedAds map.
        return AdFetcher.isAdReadyToShow(activity.getApplicationContext(), zoneId);
    }


    /**
     * The same version string is also logged in initialize, so the two must change together.
     */
    public static String getVersion() {
        return "3.0.31";
    }

    public static void setMaxAllowedBandwidthUsage(Activity activity, long maxByteCount) {
        if (activity == null) {
            SdkLogger.log("Null activity");
            return;
        }

        AdFetcher.setMaxAllowedBandwidthUsage(activity.getApplicationContext(), maxByteCount);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Activity activity, int percentage) {
        if (activity == null) {
            SdkLogger.log("Null activity");
            return;
        }

        AdFetcher.setMaxAllowedBandwidthUsagePercentage(activity.getApplicationContext(), percentage);
    }

    public static void clearBandwidthUsageConstrains(Activity activity) {
        if (activity == null) {
            SdkLogger.log("Null activity");
            return;
        }

        AdFetcher.clearBandwidthUsageConstrains(activity.getApplicationContext());
    }

}
