/*
 * Acts as the SDK's static entry point for setup, logging, consent, ad requests and ad display.
 * `init` checks the context and key, stores the application and hands off to `initSdk`. `initSdk`
 * sets up crash reporting and the session on the caller's thread, then queues the SDK manager,
 * session start, in-app-billing setup, preloading and configuration work on a background thread.
 * `requestAdWithExtras` rejects calls until that setup has run, then builds a direct-ad request in
 * the background. `showAd` looks up a cached ad in the background, checks it, marks it as showing
 * and launches the ad activity on the main thread.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.advertiser.TapsellAdActivity;
import ir.tapsell.sdk.advertiser.TapsellShowListenerManager;
import ir.tapsell.sdk.crashreport.SentryManager;
import ir.tapsell.sdk.tasks.AdPreloader;
import ir.tapsell.sdk.tasks.TaskExecutor;
import ir.tapsell.sdk.session.SdkSession;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.iab.IabManager;
import ir.tapsell.sdk.ads.AdManager;
import ir.tapsell.sdk.ads.AdRequest;
import ir.tapsell.sdk.models.AdTypeEnum;
import ir.tapsell.sdk.models.responseModels.DefaultErrorModel;
import ir.tapsell.sdk.models.responseModels.SdkConfigurationResponseModel;
import ir.tapsell.sdk.network.ApiCallback;
import ir.tapsell.sdk.network.requests.ConfigFetcher;
import ir.tapsell.sdk.utils.ConfigHelper;
import ir.tapsell.sdk.utils.CrashReporter;
import ir.tapsell.sdk.utils.ExtraParamsValidator;

import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;

public class TapsellPlatformController {
    /**
     * Created only when the configuration reports in-app billing as enabled, either from the
     * cached configuration in initIab or in the fetch success callback; otherwise it stays null.
     */
    private static IabManager iabManager;
    /**
     * Set by init only after the context and key checks pass; both places that create the
     * IabManager read this field rather than a passed context.
     */
    private static Application application;
    /**
     * Becomes true once the synchronous part of initSdk finishes, before the background setup has
     * run; requestAdWithExtras refuses requests while it is false.
     */
    public static boolean initialized = false;
    public static boolean debugEnabled = false;
    /**
     * Overwritten by every accepted init call, including repeats that skip the rest of setup.
     */
    public static String userId;

    /**
     * A null application context or an unsupported key only logs an error and returns, so nothing
     * is stored and no exception reaches the caller.
     */
    public static void init(final Application application, String key, String userId) {
        if (application.getApplicationContext() == null) {
            Logger.error("Context is Null");
            return;
        }

        // The key must equal one of the accepted values exactly and case-sensitively; a null key
        // is rejected because equals(null) is false.
        if (!isKeySupported(key)) {
            Logger.error("This key is not supported on this version of SDK: key: " + key);
            return;
        }

        TapsellPlatformController.application = application;

        initSdk(application, key, userId);

        // Runs after initSdk on every accepted call, including repeated ones where initSdk
        // returned early.
        reportStackTrace(Thread.currentThread().getStackTrace());
    }

    /**
     * Compares the key against a fixed list in a linear scan and returns on the first match.
     */
    private static boolean isKeySupported(String key) {
        String[] acceptedKeys = new String[]{"dbgfqgajplsptlccslsdaptdrgibrkfbljpettftnrgdkiolclidffaqatbqtkoqegpjti", "copgailemopmongijnpoogmkljjhnmqcpllmkqrmjcgfokbkedieergmpbkcspfofijdkg"};
        for (String acceptedKey : acceptedKeys) {
            if (acceptedKey.equals(key)) return true;
        }
        return false;
    }

    /**
     * Tapsell sdk Initialization
     *
     * @param application Application that being used.
     * @param key         Unique identifier of this application which mapped in Tapsell.
     * @param userId      Identifier of the user.
     */
    private static void initSdk(final Application application, final String key, String userId) {
        // Assigned before the initialized guard, so a later init call can change the user id
        // without redoing setup.
        TapsellPlatformController.userId = userId;
        // Setup runs once per process; a later call with a different key does not replace the
        // session key set here.
        if (initialized) {
            return;
        }

        SentryManager.getInstance().initialize(application);

        SdkManager.getInstance().setContext(application);
        // The session is created on the calling thread, so it exists before the background task
        // calls start() and before requestAdWithExtras reads its app key.
        SdkSession.initialize(application, key);
        // Set before the background task is queued, so an ad request made straight after init
        // passes the initialization check while the session start and configuration steps may
        // still be running.
        initialized = true;

        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().initialize(key, application);
                SdkSession.getInstance().start();

                // Comes after the session starts because, when no configuration is cached, initIab
                // reads the app key from the session to fetch one.
                initIab(application);

                // The preloader is initialized and then started, both with the application
                // context.
                AdPreloader.initialize(application.getApplicationContext());
                AdPreloader.start(application.getApplicationContext());

                Logger.info(false, "TapsellPlatformController", "Tapsell SDK v. 4.8.1 initialized successfully.");

                // Applies whatever configuration is cached at this point; when none was cached,
                // the fetch success callback applies the configuration again once it arrives.
                ConfigHelper.applyConfiguration();
            }
        });
    }

    private static void reportStackTrace(final StackTraceElement[] stackTrace) {
        CrashReporter.getInstance().report(stackTrace);
    }

    /**
     * Sets the SdkManager context itself, so it does not depend on init having run; it updates
     * SdkManager, Logger and the public debugEnabled flag together.
     */
    public static void setLogEnabled(Context context, boolean logEnabled) {
        SdkManager.getInstance().setContext(context.getApplicationContext());
        SdkManager.getInstance().setLogEnabled(context, logEnabled);
        Logger.setEnabled(logEnabled);
        debugEnabled = logEnabled;
    }

    /**
     * return user consent
     *
     * @param context Activity that Tapsell located in
     * @return boolean which reflects user consent
     */
    public static boolean hasConsent(Context context) {
        // Delegates entirely to SdkManager, which gets the context it needs from this call.
        return SdkManager.getInstance().hasConsent(context);
    }

    /**
     * Has two paths: with a cached configuration, the IAB manager is decided here; without one, a
     * fetch is started and the decision moves into its success callback.
     */
    private static void initIab(Context context) {
        final SdkConfigurationResponseModel sdkConfig;
        // The configuration is read once into sdkConfig, so both the null check and the
        // isIabEnabled check use the same object.
        if ((sdkConfig = ConfigHelper.getConfiguration()) == null) {
            fetchConfiguration(context, SdkSession.getInstance().getAppKey());
            return;
        }
        if (sdkConfig.isIabEnabled()) {
            iabManager = new IabManager(application);
        }
    }

    /**
     * Only onSuccess does any work; onError and onException have empty bodies, so after a failed
     * fetch iabManager stays null and nothing here fetches again.
     */
    private static void fetchConfiguration(final Context context, String key) {
        ConfigFetcher.fetch(key, new ApiCallback<SdkConfigurationResponseModel, DefaultErrorModel>() {
            @Override
            public void onSuccess(Call<SdkConfigurationResponseModel> call, SdkConfigurationResponseModel response) {
                // The response is saved first, so the settings update, the location flag and
                // applyConfiguration in this callback all run after it has been stored.
                SdkManager.getInstance().saveConfiguration(response, context);
                SdkManager.getInstance().updateSettings();
                SdkManager.getInstance().setLocationDisabled(response.getDisableLocation(), context);

                ConfigHelper.applyConfiguration();

                if (response.isIabEnabled()) {
                    iabManager = new IabManager(application);
                }
            }


            @Override
            public void onError(Call<SdkConfigurationResponseModel> call, DefaultErrorModel error) {

            }

            @Override
            public void onException(Call call, Throwable t) {

            }
        });
    }

    /**
     * request ad
     *
     * @param context         Activity that tapsellAd located in
     * @param zoneId          Zone Id
     * @param options         Set necessary parameters form TapsellAdRequestOptions, caching property,
     * @param tapsellListener tapsellAdRequestListener
     */
    public static void requestAd(Context context, String zoneId,
                                 TapsellAdRequestOptions options,
                                 TapsellAdRequestListener tapsellListener) {
        // Passes null extras, so whether a plain request goes ahead depends on
        // ExtraParamsValidator accepting null.
        requestAdWithExtras(context, zoneId, null, options, tapsellListener);
    }

    public static void requestAdWithExtras(final Context context, final String zoneId, final HashMap<String, String> extras,
                                           final TapsellAdRequestOptions options,
                                           final TapsellAdRequestListener listener) {

        // The checks run in this order, and the first one that fails logs and reports through
        // listener.onError on the caller's thread before returning; a null listener is allowed and
        // just gets no callback.
        if (!TapsellPlatformController.initialized) {
            String errorMessage = "Tapsell must be initialized before requesting ad";
            Logger.error(errorMessage);
            if (listener != null) {
                listener.onError(errorMessage);
            }
            return;
        }
        if (context == null) {
            String errorMessage = "context is null";
            Logger.error(errorMessage);
            if (listener != null) {
                listener.onError(errorMessage);
            }
            return;
        }
        // Acts as a second initialization check, catching a session whose app key is empty even
        // though the initialized flag is set.
        if (SdkSession.getInstance().getAppKey().isEmpty()) {
            String errorMessage = "Tapsell must be initialized before requesting ad";
            Logger.error(errorMessage);
            if (listener != null) {
                listener.onError(errorMessage);
            }
            return;
        }
        if (zoneId == null || zoneId.isEmpty()) {
            String errorMessage = "zoneId is invalid.";
            Logger.error(errorMessage);
            if (listener != null) {
                listener.onError(errorMessage);
            }
            return;
        }
        // Extras are checked here, before any background work, so invalid extras never reach the
        // AdRequest.
        if (!ExtraParamsValidator.getInstance().isValid(extras)) {
            String errorMessage = "ExtraParams is not valid.";
            Logger.error(errorMessage);
            if (listener != null) {
                listener.onError(errorMessage);
            }
            return;
        }
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Null options fall back to a default TapsellAdRequestOptions, which supplies the
                // cache type and SDK platform below.
                TapsellAdRequestOptions actualOptions = options;
                if (actualOptions == null) {
                    actualOptions = new TapsellAdRequestOptions();
                }

                // Every request built here is typed DIRECT_AD; the listener and extras are passed
                // through unchanged.
                AdRequest adRequest = new AdRequest.Builder().setListener(listener).setZoneId(zoneId).setAdType(AdTypeEnum.DIRECT_AD).setCacheType(actualOptions.getCacheType()).setSdkPlatform(actualOptions.getSdkPlatform()).setExtras(extras).build();
                // The same literal 1 is passed to getAd in showAd and stored as LOAD_STATE in the
                // show intent.
                AdManager.getInstance(context).requestAd(adRequest, 1);

            }
        });
    }

    /**
     * show ad
     *
     * @param context            Activity that tapsellAd located in
     * @param zoneId             Zone Id
     * @param tapsellAdId        Ad Id
     * @param options            Set the orientation of the ad as well as its other properties from options; null gives the defaults
     * @param tapsellShowListener tapsellShowListener
     */
    public static void showAd(final Context context, final String zoneId, final String tapsellAdId,
                              final TapsellShowOptions options,
                              final TapsellAdShowListener tapsellShowListener) {
        // Only the context is checked on the caller's thread; every later failure is found in the
        // background and reported to the listener on the UI thread.
        if (context == null) {
            String errorMessage = "Context is null.";
            Logger.taggedError("TapsellPlatformController", errorMessage);
            if (tapsellShowListener != null) {
                tapsellShowListener.onError(errorMessage);
            }
            return;
        }
        // With null options, the default TapsellShowOptions provides every intent extra below.
        final TapsellShowOptions showOptions = options == null ? new TapsellShowOptions() : options;

        TaskExecutor.runInBackground(() -> {
            // Looks the cached ad up by zone and ad id; a missing ad comes back as null, which
            // isAdValid rejects.
            TapsellAd ad = (TapsellAd) AdManager.getInstance(context).getAd(zoneId, tapsellAdId, 1);
            if (!isAdValid(ad)) {
                Logger.taggedError("TapsellPlatformController", "Ad is Expired/Invalid.");
                String errorMessage = "Ad is Expired/Invalid.";
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tapsellShowListener != null) {
                            tapsellShowListener.onError(errorMessage);
                        }
                    }
                });
                return;
            }

            // The reportAdIsDoing call further down sets this flag, so a later showAd for the same
            // ad stops here with "Ad is already shown."
            if (ad.getAdSuggestion().isDoingReported()) {
                Logger.taggedError("TapsellPlatformController", "Ad is already shown.");
                String errorMessage = "Ad is already shown.";
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tapsellShowListener != null) {
                            tapsellShowListener.onError(errorMessage);
                        }
                    }
                });
                return;
            }

            // Ads with no creative, or with a creative this SDK marks unsupported, are refused
            // before anything is marked or subscribed.
            if (ad.getAdSuggestion().getCreative() == null || !ad.getAdSuggestion().getCreative().isSupported()) {
                Logger.taggedError("TapsellPlatformController", "This type of ad is not supported with this version of sdk.");
                String errorMessage = "This type of ad is not supported with this version of sdk.";
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tapsellShowListener != null) {
                            tapsellShowListener.onError(errorMessage);
                        }
                    }
                });
                return;
            }

            // The ad is marked as showing before the listener is subscribed and the activity
            // starts, so the duplicate check above applies from this point on.
            ad.getAdSuggestion().reportAdIsDoing();
            // The listener is registered under the suggestion id string, and the opened
            // notification is sent before the activity is started.
            TapsellShowListenerManager.getInstance().subscribeAdShowCallbacks(ad.getAdSuggestion().getSuggestionId().toString(), tapsellShowListener);


            Logger.info(false, "TapsellPlatformController", "Showing Ad");
            TapsellShowListenerManager.getInstance().notifyAdOpened(ad);


            final Intent intent = new Intent(context, TapsellAdActivity.class);
            intent.putExtra("ROTATION_MODE", showOptions.getRotationMode());
            intent.putExtra("IMMERSIVE_MODE", showOptions.isImmersiveMode());
            intent.putExtra("BACK_DISABLED", showOptions.isBackDisabled());
            intent.putExtra("VIDEO_BANNER_DEVICE_BACK_BUTTON", showOptions.isVideoBannerDeviceBackButton());
            intent.putExtra("VIDEO_BANNER_DEVICE_BACK_BUTTON_START_DURATION", showOptions.getVideoBannerDeviceBackButtonStartDuration());
            intent.putExtra("SHOW_DIALOG", showOptions.isShowDialog());
            // Optional back-dialog and toast fields are added only when set; the key strings,
            // including the DIAlOG spelling, must be changed only together with the code that
            // reads these extras.
            if (showOptions.getWarnBackPressedDialogTitle() != null) {
                intent.putExtra("BACK_DIAlOG_TITLE", showOptions.getWarnBackPressedDialogTitle());
            }
            if (showOptions.getWarnBackPressedDialogTitleTextColor() != null) {
                intent.putExtra("BACK_DIAlOG_TITLE_TEXT_COLOR", showOptions.getWarnBackPressedDialogTitleTextColor());
            }
            if (showOptions.getWarnBackPressedDialogMessage() != null) {
                intent.putExtra("BACK_DIAlOG_MESSAGE", showOptions.getWarnBackPressedDialogMessage());
            }
            if (showOptions.getWarnBackPressedDialogMessageTextColor() != null) {
                intent.putExtra("BACK_DIAlOG_MESSAGE_TEXT_COLOR", showOptions.getWarnBackPressedDialogMessageTextColor());
            }
            if (showOptions.getWarnBackPressedDialogPositiveButtonText() != null) {
                intent.putExtra("BACK_DIAlOG_BTN_POSITIVE_TEXT", showOptions.getWarnBackPressedDialogPositiveButtonText());
            }
            if (showOptions.getWarnBackPressedDialogNegativeButtonText() != null) {
                intent.putExtra("BACK_DIAlOG_BTN_NEGATIVE_TEXT", showOptions.getWarnBackPressedDialogNegativeButtonText());
            }
            if (showOptions.getWarnBackPressedDialogPositiveButtonBackgroundResId() != null) {
                intent.putExtra("BACK_DIAlOG_BTN_POSITIVE_BACKGROUND_RES_ID", showOptions.getWarnBackPressedDialogPositiveButtonBackgroundResId());
            }
            if (showOptions.getWarnBackPressedDialogNegativeButtonBackgroundResId() != null) {
                intent.putExtra("BACK_DIAlOG_BTN_NEGATIVE_BACKGROUND_RES_ID", showOptions.getWarnBackPressedDialogNegativeButtonBackgroundResId());
            }
            if (showOptions.getWarnBackPressedDialogPositiveButtonTextColor() != null) {
                intent.putExtra("BACK_DIAlOG_BTN_POSITIVE_TEXT_COLOR", showOptions.getWarnBackPressedDialogPositiveButtonTextColor());
            }
            if (showOptions.getWarnBackPressedDialogNegativeButtonTextColor() != null) {
                intent.putExtra("BACK_DIAlOG_BTN_NEGATIVE_TEXT_COLOR", showOptions.getWarnBackPressedDialogNegativeButtonTextColor());
            }
            if (showOptions.getWarnBackPressedDialogBackgroundResId() != null) {
                intent.putExtra("BACK_DIAlOG_BACKGROUND_RES_ID", showOptions.getWarnBackPressedDialogBackgroundResId());
            }
            if (showOptions.getBackDisabledToastMessage() != null) {
                intent.putExtra("BACK_DISABLED_TOAST_MESSAGE", showOptions.getBackDisabledToastMessage());
            }
            intent.putExtra("ZONE_ID", zoneId);
            intent.putExtra("AD_ID", tapsellAdId);
            intent.putExtra("LOAD_STATE", 1);



            // The intent is built on the background thread, but startActivity is posted to the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK on Android, so the flag is added only in that case.
                    if (context instanceof Activity) {
                        context.startActivity(intent);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
        });
    }

    /**
     * Rules in order: no ad or no suggestion means invalid, no expiration means it never expires,
     * and an expiration with no cache time means invalid. Otherwise, with cacheTime 1000 and
     * expiration 500 the limit is 1500, so at 1600 the ad has expired, while at 1400, and also at
     * exactly 1500, it is still valid.
     */
    public static boolean isAdValid(TapsellAd ad) {
        if (ad == null)
            return false;
        if (ad.getAdSuggestion() == null)
            return false;
        if (ad.getAdSuggestion().getExpirationTimeInMillis() == null)
            return true;
        if (ad.getCacheTime() == null)
            return false;
        if (ad.getCacheTime() + ad.getAdSuggestion().getExpirationTimeInMillis() < Calendar.getInstance().getTimeInMillis())
            return false;
        return true;
    }
}
