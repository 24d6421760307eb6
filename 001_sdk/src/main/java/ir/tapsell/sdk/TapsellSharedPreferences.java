/*
 * Persists SDK settings, identifiers, report timestamps and a network-traffic snapshot in one
 * private SharedPreferences file, reached through a lazily created singleton. Each public accessor
 * forwards to a private typed get/set helper. On first use, that helper opens the file from the
 * given context's application context and caches the handle in a static field, so later calls work
 * even with a null context. Before any call has supplied a context, setters do nothing and getters
 * return their defaults. Several getters return a boxed Long that is null for an absent key, so
 * callers can tell "never stored" from zero.
 */
package ir.tapsell.sdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.utils.PermissionUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class TapsellSharedPreferences {

	/**
	 * Shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static TapsellSharedPreferences _instance;
	/**
	 * One-permit semaphore used as a lock so that only one thread at a time runs the creation step
	 * in getInstance.
	 */
	private static final Semaphore instantiation_lock = new Semaphore(1);

	/**
	 * Double-checked creation: the outer null test skips the lock once the instance exists. The
	 * inner test stops a thread that waited on the semaphore from building a second instance. If
	 * acquire throws, the error is logged and creation continues without holding the lock.
	 */
	public static TapsellSharedPreferences getInstance() {
		if (_instance == null) {
			try {
				instantiation_lock.acquire();
			} catch (Throwable e) {
				ExceptionUtils.sendStackTraceToLog(e);
			}
			if (_instance == null)
				_instance = new TapsellSharedPreferences();
			instantiation_lock.release();
		}
		return _instance;
	}

	/**
	 * Handle shared by every helper, opened lazily and kept for the life of the process; this is
	 * why helpers accept a null context once it is set.
	 */
	private static SharedPreferences pref = null;

	/**
	 * Name of the preferences file; every key declared below is stored in it.
	 */
	private static final String preferencesKey = "TapseelPreferences";

	private static final String developerKey = "developer-key";
	private static final String debugModeKey = "debug-mode-key";
	private static final String appUserIdKey = "app-user-id-key";
	private static final String advertisingClientIdKey = "advertising-client-id";
	private static final String limitAdTrackingEnabledKey = "limit-ad-tracking-enabled";
	/**
	 * Normally holds an Integer, but the entry may also hold a Boolean, which
	 * getAutoHandlePermissions converts.
	 */
	private static final String autoHandlePermissionsKey = "handle-permissions-key";

	private static final String bandwidthConstraintTypeKey = "bandwidth-constraint-type-key";
	private static final String bandwidthConstraintSpeedKey = "bandwidth-constraint-speed-key";
	private static final String bandwidthConstraintPercentageKey = "bandwidth-constraint-percentage-key";

	private static final String checkAppInstallationKey = "check-app-installation";
	private static final String cachedAdsKey = "cached-ads";

	private static final String lastTimeReportedTrackerInstallsToServerKey = "last-tracker-installs-report";
	private static final String lastTimeReportedInstalledAppsToServerKey = "app-installs-report";

	private static final String imeiKey = "generated-imei";

	private static final String authorizationKey = "authorization";
	private static final String tapsellUserIdKey = "tapsell-user-id";

	private static final String clientCachingStrategyKey = "client-caching-strategy-key";
	private static final String clientDoneDoingKey = "client-done-doing-record";

	/**
	 * Keys for a traffic-counter snapshot written together by setCachedNetworkData, with the
	 * snapshot time stored first.
	 */
	private static final String networkDataCacheTimeKey = "tapsell_nDCT";
	private static final String mobileRxBytesKey = "tapsell_mRB";
	private static final String mobileRxPacketsKey = "tapsell_mRP";
	private static final String mobileTxBytesKey = "tapsell_mTB";
	private static final String mobileTxPacketsKey = "tapsell_mTP";
	private static final String totalRxBytesKey = "tapsell_tRB";
	private static final String totalRxPacketsKey = "tapsell_tRP";
	private static final String totalTxBytesKey = "tapsell_tTB";
	private static final String totalTxPacketsKey = "tapsell_tTP";

	//---------------------------------------------------------------------------------
	// Records
	/**
	 * sets developerKey in shared preferences.
	 * 
	 * @param context Caller activity's context for reaching shared preferences file.
	 * @param developer_key The developer_key to be set in shared preferences.
	 */
	public void setDeveloperKey(final Context context, final String developer_key) {
		// A null key removes the entry (see setString), so getDeveloperKey returns null again; the
		// controller's requestAd treats that as "not initialized".
		setString(context, developerKey, developer_key);
	}

	/**
	 * get developerKey from shared preferences.
	 * 
	 * @param context Caller activity's context for reaching shared preferences file.
	 * @return String developerKey.
	 */
	public String getDeveloperKey(final Context context) {
		return getString(context, developerKey);
	}

	/**
	 * sets debugMode in shared preferences.
	 * 
	 * @param context Caller activity's context for reaching shared preferences file.
	 * @param debugMode The debugMode to be set in shared preferences.
	 */
	public void setDebugMode(final Context context, final boolean debugMode) {
		setBoolean(context, debugModeKey, debugMode);
	}

	/**
	 * get debugMode from shared preferences.
	 * 
	 * @param context Caller activity's context for reaching shared preferences.
	 * @return debugMode.
	 */
	public boolean getDebugMode(final Context context) {
		return getBoolean(context, debugModeKey, false);
	}

	/**
	 * sets autoHandlePermissions in shared preferences.
	 *
	 * @param context Caller activity's context for reaching shared preferences file.
	 * @param autoHandle The autoHandle to be set in shared preferences.
	 */
	public void setAutoHandlePermissions(final Context context, final int autoHandle) {
		// The int is stored unchanged; the controller's requestAd only asks for READ_PHONE_STATE
		// automatically when the stored mode is 1 or 2.
		setInt(context, autoHandlePermissionsKey, autoHandle);
	}

	/**
	 * get autoHandlePermissions from shared preferences.
	 *
	 * @param context Caller activity's context for reaching shared preferences.
	 * @return autoHandlePermissions mode.
	 */
	public int getAutoHandlePermissions(final Context context) {
		// Resolution order: with no context and no handle, the result is 1. A stored Integer is
		// returned as is, and a stored Boolean maps true to 1 and false to 0. An absent entry, or
		// one of another type, falls back to 1 if READ_PHONE_STATE is declared and 0 if not.
		// getAll is read instead of getInt because getInt throws ClassCastException when the entry
		// holds a Boolean.
		if (context == null && pref == null)
			return 1;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		Map<String, ?> all = pref.getAll();
		if (all.containsKey(autoHandlePermissionsKey)) {
			if (all.get(autoHandlePermissionsKey) instanceof Integer) {
				Integer autoHandle = (Integer) all.get(autoHandlePermissionsKey);
				return autoHandle == null ? 1 : autoHandle;
			} else if (all.get(autoHandlePermissionsKey) instanceof Boolean) {
				// older versions stored this setting as a boolean
				Boolean autoHandle = (Boolean) all.get(autoHandlePermissionsKey);
				// A true or null Boolean becomes 1, and false becomes 0.
				return autoHandle == null || autoHandle ? 1 : 0;
			}
		}
		return PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE) ? 1 : 0;
	}

	/**
	 * sets userId in shared preferences.
	 * @param context Caller activity's context for reaching shared preferences file.
	 * @param userId The userId to be set in shared preferences.
	 */
	public void setUserId(final Context context, final String userId){
		setString(context, tapsellUserIdKey, userId);
	}

	/**
	 * get userId from shared preferences.
	 * @param context Caller activity's context for reaching shared preferences.
	 * @return UserId String.
	 */
	public String getUserId(final Context context){
		return getString(context, tapsellUserIdKey);
	}

	/**
	 * The bandwidth constraint is kept as three entries: an int type plus long speed and
	 * percentage values. Each getter returns the caller's default when its key is absent.
	 */
	public void setBandwidthConstraintType(final Context context, final int type){
		setInt(context, bandwidthConstraintTypeKey, type);
	}
	public int getBandwidthConstraintType(final Context context, final int defValue){
		return getInt(context, bandwidthConstraintTypeKey, defValue);
	}
	public void setBandwidthConstraintSpeed(final Context context, final long speed){
		setLong(context, bandwidthConstraintSpeedKey, speed);
	}
	public long getBandwidthConstraintSpeed(final Context context,final long defValue){
		return getLong(context, bandwidthConstraintSpeedKey, defValue);
	}
	public void setBandwidthConstraintPercentage(final Context context,final long percentage){
		setLong(context, bandwidthConstraintPercentageKey, percentage);
	}
	public long getBandwidthConstraintPercentage(final Context context, final long defValue){
		return getLong(context, bandwidthConstraintPercentageKey, defValue);
	}

	public void setAppUserId(final Context context, final String appUserId) {
		setString(context, appUserIdKey, appUserId);
	}

	public String getAppUserId(final Context context) {
		return getString(context, appUserIdKey);
	}

	/**
	 * Timestamps are boxed so that an absent key reads back as null. The setter's lastTime must
	 * not be null, because it is unboxed into setLong's primitive parameter.
	 */
	public void setLastTrackerReportTime(final Context context,final Long lastTime){
		setLong(context, lastTimeReportedTrackerInstallsToServerKey, lastTime);
	}
	public Long getLastTrackerReportTime(final Context context){
		return getLong(context, lastTimeReportedTrackerInstallsToServerKey,null);
	}

	public void setLastInstalledAppsReportTime(final Context context,final Long lastTime){
		setLong(context, lastTimeReportedInstalledAppsToServerKey, lastTime);
	}
	public Long getLastInstalledAppsReportTime(final Context context){
		return getLong(context, lastTimeReportedInstalledAppsToServerKey,null);
	}

	//---------------------------------------------------------------------------------
	// PRIVATE METHODS
	//---------------------------------------------------------------------------------
	private void setBoolean(final Context context, final String key,
			final boolean value) {
		// Every helper starts with the same guard. With no context and no cached handle it does
		// nothing or returns the default; otherwise it opens the file once, and later calls reuse
		// it whatever context they pass.
		if (context == null && pref == null)
			return;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// get right after this sees the new value.
		editor.apply();
		editor = null;
	}

	private boolean getBoolean(final Context context, final String key,
			final boolean defaultValue) {
		if (context == null && pref == null)
			return defaultValue;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	private void setInt(final Context context, final String key,
							final int value) {
		if (context == null && pref == null)
			return;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.apply();
		editor = null;
	}

	private int getInt(final Context context, final String key,
						final int defaultValue) {
		if (context == null && pref == null)
			return defaultValue;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);
	}

	private void setString(final Context context, final String key,
			final String value) {
		if (context == null && pref == null)
			return;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// A null value removes the key instead of storing null, so getString returns null both for
		// "never set" and for "cleared".
		if (value == null){
			editor.remove(key);
			editor.apply();
		}
		else{
			editor.putString(key, value);
			editor.apply();
			editor = null;
		}
	}

	private String getString(final Context context, final String key) {
		if (context == null && pref == null)
			return null;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		return pref.getString(key, null);
	}
	
	/**
	 * Deletes one key, using the same guard and lazy opening as the setters.
	 */
	private void removeKey(final Context context, final String key) {
		if (context == null && pref == null)
			return;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		editor.apply();
		editor = null;
	}
	
	private void setLong(final Context context, final String key,
			final long value) {
		if (context == null && pref == null)
			return;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.apply();
		editor = null;
	}

	private Long getLong(final Context context, final String key,
			final Long defaultValue) {
		if (context == null && pref == null)
			return defaultValue;
		if (pref == null)
			pref = context.getApplicationContext().getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
		// contains is checked first because getLong needs a primitive default. This way an absent
		// key yields the boxed default, often null, while a stored 0 still returns 0.
		if (pref.contains(key))
			return pref.getLong(key, 0);
		return defaultValue;
	}

	/**
	 * Builds "G" followed by the signed decimal form of the UUID's upper 64 bits. Those bits can
	 * be negative, so the result may begin with "G-".
	 */
	private String generateImei (){
		return "G" + UUID.randomUUID().getMostSignificantBits();
	}

	/**
	 * The generated value is saved on first use, so later calls return the same string. If no
	 * context or handle is available, nothing is read or saved, and each call returns a new value.
	 */
	public String getGeneratedImei(final Context context){
		String imei = getString(context, imeiKey);
		if (imei == null){
			imei = generateImei();
			setString(context, imeiKey, imei);
		}
		return imei;
	}

	public String getAuthorizationKey(final Context context) {
		return getString(context, authorizationKey);
	}

	public void setAuthorizationKey(final Context context, final String key) {
		setString(context, authorizationKey, key);
	}

	public String getAdvertisingClientId(final Context context) {
		return getString(context, advertisingClientIdKey);
	}

	public void setAdvertisingClientId(final Context context, final String advertisingClientId) {
		setString(context, advertisingClientIdKey, advertisingClientId);
	}

	public boolean getLimitAdTrackingEnabled(final Context context) {
		return getBoolean(context, limitAdTrackingEnabledKey, false);
	}

	public void setLimitAdTrackingEnabled(final Context context, final boolean limitAdTrackingEnabled) {
		setBoolean(context, limitAdTrackingEnabledKey, limitAdTrackingEnabled);
	}

	/**
	 * Stores nine longs through separate apply calls. While they are being written, a reader on
	 * another thread could see some counters updated and others not.
	 */
	public void setCachedNetworkData(final Context context,final long cacheTime,
									 final long mobileRxBytes, final long mobileRxPackets,
									 final long mobileTxBytes, final long mobileTxPackets,
									 final long totalRxBytes, final long totalRxPackets,
									 final long totalTxBytes, final long totalTxPackets){
		setLong(context, networkDataCacheTimeKey, cacheTime);
		setLong(context, mobileRxBytesKey, mobileRxBytes);
		setLong(context, mobileRxPacketsKey, mobileRxPackets);
		setLong(context, mobileTxBytesKey, mobileTxBytes);
		setLong(context, mobileTxPacketsKey, mobileTxPackets);
		setLong(context, totalRxBytesKey, totalRxBytes);
		setLong(context, totalRxPacketsKey, totalRxPackets);
		setLong(context, totalTxBytesKey, totalTxBytes);
		setLong(context, totalTxPacketsKey, totalTxPackets);
	}

	/**
	 * Each snapshot getter returns null until setCachedNetworkData has stored its key; compare the
	 * result with null before unboxing.
	 */
	public Long getNetworkDataCacheTime(final Context context){
		return getLong(context, networkDataCacheTimeKey, null);
	}
	public Long getMobileRxBytes(final Context context){
		return getLong(context, mobileRxBytesKey, null);
	}
	public Long getMobileRxPackets(final Context context){
		return getLong(context, mobileRxPacketsKey, null);
	}
	public Long getMobileTxBytes(final Context context){
		return getLong(context, mobileTxBytesKey, null);
	}
	public Long getMobileTxPackets(final Context context){
		return getLong(context, mobileTxPacketsKey, null);
	}
	public Long getTotalRxBytes(final Context context){
		return getLong(context, totalRxBytesKey, null);
	}
	public Long getTotalRxPackets(final Context context){
		return getLong(context, totalRxPacketsKey, null);
	}
	public Long getTotalTxBytes(final Context context){
		return getLong(context, totalTxBytesKey, null);
	}
	public Long getTotalTxPackets(final Context context){
		return getLong(context, totalTxPacketsKey, null);
	}

}
