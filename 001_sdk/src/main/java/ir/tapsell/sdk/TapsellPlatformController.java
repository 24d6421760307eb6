package ir.tapsell.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import ir.tapsell.sdk.utils.DatabaseHelper;
import ir.tapsell.sdk.utils.PermissionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 
 * The class includes tapsell class methods for public invocations.
 */
public class TapsellPlatformController {

	/** 
	 * Ads kept in memory for future show, keyed by ad id.
	 */
	@SuppressLint("UseSparseArrays")
	private static final Map<String, TapsellAd> cachedAds = Collections.synchronizedMap(new HashMap<String, TapsellAd>());
	/**
	 * The method Saves ad in memory for future show
	 * @param ad TapsellAd object.
	 */
	public static void cacheAd(final TapsellAd ad){
		// Ads without an id are ignored. A later ad with the same id replaces the earlier one.
		if (ad == null || ad.getId() == null)
			return;
		cachedAds.put(ad.getId(), ad);
	}

	/** 
	 * The method removes cached ad from memory. 
	 * @param ad TapsellAd object.
	 */
	public static void removeCachedAd(final TapsellAd ad){
		if (ad == null || ad.getId() == null)
			return;
		cachedAds.remove(ad.getId());
	}
	/** 
	 * The method removes cached ad with specific id from memory. 
	 * @param id Ad identifier.
	 */
	public static void removeCachedAdWithId(final String id){
		if (id == null)
			return;
		cachedAds.remove(id);
	}

	/** 
	 * The method invokes show command on TapsellAd object with the given id.
	 * @param context The caller activity context
	 * @param id The given id of TapsellAd object.
	 * @param back_disabled Defines whether back button is disabled.
	 * @param immersive_mode Defines whether immersive mode is enabled.
	 * @param rotation_mode Defines view's rotation type.
	 * @param showDialog Defines whether a dialog is shown.
	 */
	public static void showAd(final Context context,
									 final String id,
									 final boolean back_disabled,
									 final boolean immersive_mode,
									 final int rotation_mode,
									 final boolean showDialog){
		// The lookup and the show run asynchronously on the db-access thread. A null context or a
		// missing ad is only logged, and anything thrown by show is logged and swallowed.
		DatabaseHelper.runOnDbAccessThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					Logger.LogError("Null context");
					return;
				}
				final TapsellAd ad = cachedAds.get(id);
				if (ad != null) {
					try {
						Logger.LogError(" Ad found in cache");
						TapsellShowOptions options = new TapsellShowOptions();
						options.setBackDisabled(back_disabled);
						options.setImmersiveMode(immersive_mode);
						options.setRotationMode(rotation_mode);
						options.setShowDialog(showDialog);
						ad.show(context, options,null);
					} catch (Throwable te) {
						ExceptionUtils.sendStackTraceToLog(te);
					}
				} else {
					Logger.LogError("TapsellPlatformController: Ad not found in cache");
				}
			}
		});
	}
	/**
	 * This works the same as the overload above, but passes the listener to ad.show. A null
	 * context or a missing ad never reaches the listener.
	 */
	public static void showAd(final Context context,
									 final String id,
									 final boolean back_disabled,
									 final boolean immersive_mode,
									 final int rotation_mode,
									 final boolean showDialog,
						   			 final TapsellAdShowListener tapsellAdShowListener){
		DatabaseHelper.runOnDbAccessThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					Logger.LogError("Null context");
					return;
				}
				final TapsellAd ad = cachedAds.get(id);
				if (ad != null) {
					try {
						Logger.LogError(" Ad found in cache");
						TapsellShowOptions options = new TapsellShowOptions();
						options.setBackDisabled(back_disabled);
						options.setImmersiveMode(immersive_mode);
						options.setRotationMode(rotation_mode);
						options.setShowDialog(showDialog);
						ad.show(context, options,tapsellAdShowListener);
					} catch (Throwable te) {
						ExceptionUtils.sendStackTraceToLog(te);
					}
				} else {
					Logger.LogError("TapsellPlatformController: Ad not found in cache");
				}
			}
		});
	}

	/**
	 * This handler is bound to the main looper and is used to run permission checks on the UI
	 * thread.
	 */
	private final static Handler mHandler = new Handler(Looper.getMainLooper());

	/** 
	 * The method sets debug mode in Tapsell Sdk. If enabled, log messages are printed.
	 * @param context The caller context.
	 * @param debugMode Defines whether debug mode must be set.
	 */
	public static void setDebugMode(final Context context, final boolean debugMode) {
		// The logger flag takes effect immediately, and the stored value keeps it across restarts.
		Logger.setShallLog(debugMode);
		TapsellSharedPreferences.getInstance().setDebugMode(context, debugMode);
	}

	/** 
	 * The method specifies whether current debug mode is set or not.
	 * @param context The caller context.
	 * @return boolean Specifies whether current debug mode is set.
	 */
	public static boolean isDebugMode(final Context context) {
		return TapsellSharedPreferences.getInstance().getDebugMode(context);
	}

	/** 
	 * The method sets the userId of the app user.
	 * @param context The caller context.
	 * @param userId The user id of the application user.
	 */
	public static void setAppUserId(final Context context, final String userId) {
		TapsellSharedPreferences.getInstance().setAppUserId(context, userId);
	}

	/** 
	 * The method specifies app user's id.
	 * @param context The caller context.
	 * @return The stored app user id.
	 */
	public static String getAppUserId(final Context context) {
		return TapsellSharedPreferences.getInstance().getAppUserId(context);
	}

	/** 
	 * The method sets a value to specify whether handling permissions must be done automatically by sdk.
	 * @param handle true means permissions must be handled automatically.
	 */
	@Deprecated
	public static void setAutoHandlePermissions(final Context context, final boolean handle) {
		// true is stored as mode 1 and false as 0. Without READ_PHONE_STATE in the manifest, mode
		// 0 is always stored. The context must not be null.
		if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
			TapsellSharedPreferences.getInstance().setAutoHandlePermissions(context.getApplicationContext(), handle?1:0);
		else
			TapsellSharedPreferences.getInstance().setAutoHandlePermissions(context.getApplicationContext(), 0);
	}

	/**
	 * The mode is stored as given, and only 1 or 2 enable the runtime prompt in requestAd. Without
	 * READ_PHONE_STATE in the manifest, 0 is stored instead.
	 */
	public static void setPermissionHandlerConfig(final Context context, final int permissionHandlerConfig) {
		if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
			TapsellSharedPreferences.getInstance().setAutoHandlePermissions(context.getApplicationContext(), permissionHandlerConfig);
		else
			TapsellSharedPreferences.getInstance().setAutoHandlePermissions(context.getApplicationContext(), 0);
	}

	/** 
	 * The method initializes tapsell sdk and sets the developer applications key allocated by tapsell server.
	 * @param context The caller context.
	 * @param tapsellKey The given application key allocated by tapsell server.
	 */
	public static void initialize(final Context context, final String tapsellKey) {
		// A null config leaves previously stored settings untouched.
		initialize(context, null, tapsellKey);
	}

	/** 
	 * The method initializes tapsell sdk based on a user defined configuration and sets the developer applications key allocated by tapsell server.
	 * @param context The caller context.
	 * @param config The user defined configuration.
	 * @param tapsellKey The given application key allocated by tapsell server.
	 */
	public static void initialize(final Context context, final TapsellConfiguration config, final String tapsellKey) {
		// This returns before initialization finishes. All of the work below runs later on the
		// db-access thread.
		DatabaseHelper.runOnDbAccessThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					Logger.LogError("Null context");
					return;
				}
				if (config != null) {
					TapsellSharedPreferences.getInstance().setDebugMode(context.getApplicationContext(), config.getDebugMode());
					if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
						TapsellSharedPreferences.getInstance().setAutoHandlePermissions(context.getApplicationContext(), config.getPermissionHandlerMode());
					else
						TapsellSharedPreferences.getInstance().setAutoHandlePermissions(context.getApplicationContext(), 0);
					Logger.setShallLog(config.getDebugMode());
					TapsellSharedPreferences.getInstance().setDebugMode(context, config.getDebugMode());
					// A null app user id keeps the stored one, since passing null to setString
					// would remove it.
					if (config.getAppUserId() != null)
						TapsellSharedPreferences.getInstance().setAppUserId(context.getApplicationContext(), config.getAppUserId());
					// A positive bps limit takes precedence over the percentage. When neither
					// value is positive, the existing constraint is kept.
					if (config.getMaxAllowedBandwidthUsage()>0)
						TapsellManager.setMaxAllowedBandwidthUsage(context.getApplicationContext(),config.getMaxAllowedBandwidthUsage());
					else if (config.getMaxAllowedBandwidthUsagePercentage()>0)
						TapsellManager.setMaxAllowedBandwidthUsagePercentage(context.getApplicationContext(),
								config.getMaxAllowedBandwidthUsagePercentage());
				}
				// requestAd treats a stored developer key as proof of initialization. A null
				// tapsellKey removes the key, so requests keep failing until a non-null key is
				// given.
				TapsellSharedPreferences.getInstance().setDeveloperKey(context.getApplicationContext(), tapsellKey);
				TapsellTrackerThread.runNewThreadIfNeeded(context.getApplicationContext());
				TapsellAdvertisingIdProvider.getAndSaveAdvertisingId(context.getApplicationContext());
				TapsellManager.initialize(context.getApplicationContext());
				Logger.LogError("Tapsell SDK v. " + getVersion() + " initialized successfully.");
			}
		});
	}

	/** 
	 * The method triggers a tapsell ad request with default parameters.
	 * @param context The caller context.
	 * @param requestAdZoneId The zone id of ad request.
	 * @param options The given zone parameters.
	 */
	public static void requestAd(final Context context, final String requestAdZoneId,
			final TapsellAdRequestOptions options) {
		requestAd(context, requestAdZoneId, options, null);
	}

	/** 
	 * The method triggers a tapsell ad request.
	 * @param context The caller context.
	 * @param requestAdZoneId The zone id of ad request.
	 * @param options The given zone parameters.
	 * @param listener The tapsell listener for receiving ad callbacks.
	 */
	public static void requestAd(final Context context, final String requestAdZoneId, final TapsellAdRequestOptions options,
			final TapsellAdRequestListener listener) {

		DatabaseHelper.runOnDbAccessThread(new Runnable() {
			@Override
			public void run() {
				// Errors before subscription are reported to the listener directly. With a null
				// listener they are only logged.
				if (context == null) {
					Logger.LogError("Null context");
					if (listener != null) {
						listener.onError("Null context");
					}
					return;
				}
				// A missing developer key means initialize has not stored one, or was given null.
				// The error goes straight to the listener because it has not been subscribed yet.
				if (TapsellSharedPreferences.getInstance().getDeveloperKey(context.getApplicationContext()) == null) {
					Logger.LogError("Tapsell must be initialized before requesting ad");
					if (listener != null) {
						listener.onError("Tapsell must be initialized before requesting ad");
					}
					return;
				}

				// The listener is registered under the zone id before any request path runs. Later
				// results come through TapsellEventBus keyed by that zone id, as
				// notifyOnAdAvailable and notifyOnError, and not through direct calls on the
				// listener.
				if (listener != null)
					TapsellEventBus.getInstance().subscribeAdRequestCallbacks(requestAdZoneId, listener);


				// The permission mode is read here, on the db-access thread, and kept in a final
				// local, so the main-thread block below uses this value even if the stored mode
				// changes in the meantime.
				final int autoHandlePermissions = TapsellSharedPreferences.getInstance().getAutoHandlePermissions(context);
				// The permission check and the optional prompt run on the main looper. Every path
				// out of this block reaches requestAdWithPermission, which moves back to the
				// db-access thread, except onInvalidPermissions.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// No prompt is shown when READ_PHONE_STATE is not declared in the manifest
						// or is already granted. The ad request goes ahead at once.
						if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE) ||
								context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
							requestAdWithPermission(context, requestAdZoneId, options);
						} else {
							// A runtime prompt is shown only when the mode is 1 or 2, the device
							// runs API 23 (M) or later, and the context is an Activity. In every
							// other case the request continues without the permission.
							if ((autoHandlePermissions == 1 || autoHandlePermissions == 2) &&
									Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
								final Activity activity = (Activity) context;
								PermissionHelper.RequestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 123, null, null, null, null, null, new PermissionListener() {
									@Override
									public void onPermissionsGranted() {
										requestAdWithPermission(activity, requestAdZoneId, options);
									}

									@Override
									public void onPermissionsDenied() {
										Logger.LogError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
										// A denial still requests the ad. Only
										// onInvalidPermissions ends the request, with an error
										// sent through the event bus under the zone id.
										requestAdWithPermission(activity, requestAdZoneId, options);
									}

									@Override
									public void onInvalidPermissions() {
										Logger.LogError("Invalid permission: " + Manifest.permission.READ_PHONE_STATE);
										TapsellEventBus.getInstance().notifyOnError(requestAdZoneId, "Invalid permission: " + Manifest.permission.READ_PHONE_STATE);
									}
								});
							} else {
								Logger.LogError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
								requestAdWithPermission(context, requestAdZoneId, options);
							}
						}
					}
				});
			}
		});
	}

	private static void requestAdWithPermission(final Context context, final String zoneId, final TapsellAdRequestOptions options) {
		// This is called from the main looper and from permission callbacks, so the cache lookup
		// and the request are moved back to the db-access thread.
		DatabaseHelper.runOnDbAccessThread(new Runnable() {
			@Override
			public void run() {
				final String mZoneId;
				// An empty zone id becomes null, so "" and null reach TapsellManager as the same
				// value.
				if ("".equals(zoneId)) {
					Logger.LogError("Empty zoneId was replaced with null.");
					mZoneId = null;
				} else {
					mZoneId = zoneId;
				}

				final TapsellAdRequestOptions mOptions;
				if (options==null){
					mOptions = new TapsellAdRequestOptions();
				}
				else{
					mOptions = options;
				}

				// A valid cached ad for the zone is reported at once, and no network request is
				// made.
				TapsellAd cachedAd = TapsellManager.getValidCachedAd(context.getApplicationContext(), mZoneId, null);
				if (cachedAd != null) {
					Logger.LogError("Ad is found and valid! returning to listener");
					TapsellEventBus.getInstance().notifyOnAdAvailable(mZoneId, cachedAd);
				} else {
					Logger.LogError("Ad is not found :-( fetching new ad ...");
					TapsellManager.requestAd(context.getApplicationContext(), mZoneId, mOptions);
				}
			}
		});
	}

	/**
	 * The method specifies tapsell sdk version number.
	 * @return value String form of sdk version.
	 */
	public static String getVersion() {
        // This string appears in the initialization log message.
        return "3.1.0";
    }

	/**
	 * The method sets max allowed bandwidth usage in bits per second.
	 * @param maxBpsSpeed Maximum allowed bandwidth usage in bits per second.
	 */
	public static void setMaxAllowedBandwidthUsage(final Context context,final int maxBpsSpeed){
		DatabaseHelper.runOnDbAccessThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					Logger.LogError("Null context");
					return;
				}
				TapsellManager.setMaxAllowedBandwidthUsage(context.getApplicationContext(), maxBpsSpeed);
			}
		});
	}

	/**
	 * The method sets max allowed bandwidth usage percentage.
	 * @param maxPercentage maximum allowed bandwidth usage percentage.
	 */
	public static void setMaxAllowedBandwidthUsagePercentage(final Context context,final int maxPercentage){
		DatabaseHelper.runOnDbAccessThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					Logger.LogError("Null context");
					return;
				}
				TapsellManager.setMaxAllowedBandwidthUsagePercentage(context.getApplicationContext(), maxPercentage);
			}
		});
	}

	/**
	 * The method clears bandwidth usage constrains.
	 */
	public static void clearBandwidthUsageConstrains(final Context context){
		DatabaseHelper.runOnDbAccessThread(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					Logger.LogError("Null context");
					return;
				}
				TapsellManager.clearBandwidthUsageConstrains(context.getApplicationContext());
			}
		});
	}
}
