/*
 * Keeps SDK state on the device through DatabaseHelper, as one shared instance obtained from
 * getInstance. Simple values go into a key-value table under the string keys below. Structured
 * values, such as the check-installation list, the done/doing records and the client caching
 * strategy, are written as JSON with GsonHelper's custom Gson and parsed back on read. Cached ads
 * go to DatabaseHelper's own ad methods instead of the key-value table. Each method treats a null
 * Context as nothing stored: writes are skipped, and reads return null, an empty array or the
 * given default.
 */
package ir.tapsell.sdk;

import android.content.Context;

import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.models.CheckAppInstallationItem;
import ir.tapsell.sdk.models.ClientCachingStrategy;
import ir.tapsell.sdk.models.ClientDoneAndDoingRecordCache;
import ir.tapsell.sdk.utils.DatabaseHelper;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class TapsellDatabase {
    private static TapsellDatabase _instance = null;
    private static final Semaphore instantiation_lock = new Semaphore(1);

    /**
     * Names of entries in the key-value table; a value is found again only under the exact name it
     * was written with, so renaming a key leaves earlier stored data unreachable.
     */
    private static final String developerKey = "developer-key";
    private static final String debugModeKey = "debug-mode-key";
    private static final String appUserIdKey = "app-user-id-key";
    private static final String advertisingClientIdKey = "advertising-client-id";
    private static final String limitAdTrackingEnabledKey = "limit-ad-tracking-enabled";
    private static final String autoHandlePermissionsKey = "handle-permissions-key";
    private static final String bandwidthConstraintTypeKey = "bandwidth-constraint-type-key";
    private static final String bandwidthConstraintSpeedKey = "bandwidth-constraint-speed-key";
    private static final String bandwidthConstraintPercentageKey = "bandwidth-constraint-percentage-key";
    private static final String checkAppInstallationKey = "check-app-installation";
    private static final String cachedAdsKey = "cached-ads";
    private static final String lastTimeReportedTrackerInstallsToServerKey = "last-tracker-installs-report";
    private static final String lastTimeReportedInstalledAppsToServerKey = "app-installs-report";
    private static final String shouldReturnResultInActivityResultKey = "result-in-activity-result";
    private static final String resultRequestCodeKey = "result-request-code";
    private static final String imeiKey = "generated-imei";
    private static final String authorizationKey = "authorization";
    private static final String tapsellUserIdKey = "tapsell-user-id";
    private static final String clientCachingStrategyKey = "client-caching-strategy-key";
    private static final String clientDoneDoingKey = "client-done-doing-record";

    private static final String networkDataCacheTimeKey = "tapsell_nDCT";
    private static final String mobileRxBytesKey = "tapsell_mRB";
    private static final String mobileRxPacketsKey = "tapsell_mRP";
    private static final String mobileTxBytesKey = "tapsell_mTB";
    private static final String mobileTxPacketsKey = "tapsell_mTP";
    private static final String totalRxBytesKey = "tapsell_tRB";
    private static final String totalRxPacketsKey = "tapsell_tRP";
    private static final String totalTxBytesKey = "tapsell_tTB";
    private static final String totalTxPacketsKey = "tapsell_tTP";


    /**
     * Double-checked creation: the outer null test skips the semaphore once the instance exists,
     * and the inner test, run while holding the single permit, stops two threads that both saw
     * null from each building an instance.
     */
    public static TapsellDatabase getInstance() {
        if (_instance == null) {
            try {
                instantiation_lock.acquire();
            } catch (Throwable e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }

            if (_instance == null) {
                _instance = new TapsellDatabase();
            }

            instantiation_lock.release();
        }

        return _instance;
    }

    /**
     * Returns null when nothing has been stored, unlike getCheckAppInstallationItems, so callers
     * must check for null before iterating.
     */
    public ClientDoneAndDoingRecordCache[] getDoneDoingRecords(Context context) {
        String records = getString(context, clientDoneDoingKey);
        if (records == null) return null;
        return GsonHelper.getCustomGson().fromJson(records, ClientDoneAndDoingRecordCache[].class);
    }

    /**
     * A null array is passed to the store as a null value instead of being serialized to the JSON
     * text null.
     */
    public void setDoneDoingRecords(Context context, ClientDoneAndDoingRecordCache[] records) {
        if (records == null)
            setString(context, clientDoneDoingKey, null);
        else setString(context, clientDoneDoingKey, GsonHelper.getCustomGson().toJson(records));
    }

    /**
     * An absent entry yields an empty array, so add and remove can always wrap the result in a
     * list.
     */
    public CheckAppInstallationItem[] getCheckAppInstallationItems(Context context) {
        String checkInstallations = getString(context, checkAppInstallationKey);
        if (checkInstallations == null) return new CheckAppInstallationItem[0];
        return GsonHelper.getCustomGson().fromJson(checkInstallations, CheckAppInstallationItem[].class);
    }

    /**
     * Upserts by call-to-action id: the first stored item with an equal id is replaced in place,
     * otherwise the item is appended, and the whole list is then rewritten. Items whose id is null
     * on either side never match, so they are always appended. Example: stored [A(id x), B(id y)]
     * plus C(id y) becomes [A, C]; adding D with a null id then gives [A, C, D].
     */
    public void addCheckAppInstallation(Context context, CheckAppInstallationItem item) {
        if (item == null) return;

        CheckAppInstallationItem[] items = getCheckAppInstallationItems(context);
        List<CheckAppInstallationItem> previouslyAddedCheckApps = new ArrayList<>(Arrays.asList(items));

        boolean exists = false;
        for (int i = 0; i < previouslyAddedCheckApps.size(); i++) {
            if (previouslyAddedCheckApps.get(i) != null && previouslyAddedCheckApps.get(i).getCallToActionId() != null &&
                    item.getCallToActionId() != null && previouslyAddedCheckApps.get(i).getCallToActionId().equals(item.getCallToActionId())) {
                previouslyAddedCheckApps.set(i, item);
                exists = true;
                break;
            }
        }
        if (!exists) previouslyAddedCheckApps.add(item);

        CheckAppInstallationItem[] newArray = new CheckAppInstallationItem[previouslyAddedCheckApps.size()];
        newArray = previouslyAddedCheckApps.toArray(newArray);
        setCheckAppInstallations(context, newArray);
    }

    private void setCheckAppInstallations(Context context, CheckAppInstallationItem[] newArray) {
        setString(context, checkAppInstallationKey, GsonHelper.getCustomGson().toJson(newArray));
    }

    /**
     * Drops every stored item whose suggestion id equals suggestionId, not just the first; a null
     * suggestionId matches nothing. The list is written back even when nothing was removed.
     */
    public void removeCheckAppInstallation(Context context, UUID suggestionId) {
        CheckAppInstallationItem[] items = getCheckAppInstallationItems(context);
        List<CheckAppInstallationItem> previouslyAddedCheckApps = new ArrayList<>(Arrays.asList(items));

        Iterator<CheckAppInstallationItem> iter = previouslyAddedCheckApps.iterator();
        while (iter.hasNext()) {
            CheckAppInstallationItem element = iter.next();
            if (element.getSuggestionId() != null && element.getSuggestionId().equals(suggestionId))
                iter.remove();
        }

        CheckAppInstallationItem[] finalArray = new CheckAppInstallationItem[previouslyAddedCheckApps.size()];
        finalArray = previouslyAddedCheckApps.toArray(finalArray);
        setString(context, checkAppInstallationKey, GsonHelper.getCustomGson().toJson(finalArray));
    }

    public TapsellAd[] getCachedAds(Context context) {
        if (context == null)
            return new TapsellAd[0];

        return DatabaseHelper.getInstance(context).getCachedAds();
    }

    /**
     * Each ad goes through removeCachedAd, so entries that are null or lack an inner ad or
     * suggestion id are skipped one at a time without ending the loop.
     */
    public void removeCachedAds(Context context, TapsellAd[] toBeRemovedAds) {

        if (context == null || toBeRemovedAds == null || toBeRemovedAds.length == 0)
            return;

        for (TapsellAd toBeRemovedAd : toBeRemovedAds) {
            removeCachedAd(context, toBeRemovedAd);
        }
    }

    /**
     * Only ads that carry a suggestion id reach DatabaseHelper's removal; others are ignored
     * without error.
     */
    public void removeCachedAd(Context context, TapsellAd toBeRemovedAd) {

        if (context == null || toBeRemovedAd == null || toBeRemovedAd.getAd() == null || toBeRemovedAd.getAd().getSuggestionId() == null)
            return;

        DatabaseHelper.getInstance(context).removeCachedAd(toBeRemovedAd);
    }

    /**
     * Unlike removal, caching requires only a non-null inner ad; a missing suggestion id is not
     * checked here.
     */
    public void cacheNewAd(Context context, TapsellAd toBeCachedAd) {

        if (context == null || toBeCachedAd == null || toBeCachedAd.getAd() == null)
            return;

        DatabaseHelper.getInstance(context).cacheNewAd(toBeCachedAd);
    }

    /**
     * These private accessors are the only route to DatabaseHelper's key-value table in this
     * class, and each turns a null context into a skipped write or the caller's default, with null
     * used for strings.
     */
    private void setBoolean(Context context, String key, boolean b) {
        if (context == null) return;
        DatabaseHelper.getInstance(context).insertOrReplaceKeyBooleanValue(key, b);
    }

    private boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) return defaultValue;
        return DatabaseHelper.getInstance(context).getBooleanValue(key, defaultValue);
    }

    /**
     * Ints share the long-valued storage with setLong; getInt reads the long back and narrows it
     * with intValue, so a value above the int range written by setLong comes back truncated.
     */
    private void setInt(Context context, String key, int n) {
        if (context == null) return;
        DatabaseHelper.getInstance(context).insertOrReplaceKeyLongValue(key, n);
    }

    private int getInt(Context context, String key, int defaultValue) {
        if (context == null) return defaultValue;
        return DatabaseHelper.getInstance(context).getLongValue(key, (long) defaultValue).intValue();
    }

    private void setString(Context context, String key, String value) {
        if (context == null) return;
        DatabaseHelper.getInstance(context).insertOrReplaceKeyValue(key, value);
    }

    private String getString(Context context, String key) {
        if (context == null) return null;
        return DatabaseHelper.getInstance(context).getValue(key, null);
    }

    private void setLong(Context context, String key, long n) {
        if (context == null) return;
        DatabaseHelper.getInstance(context).insertOrReplaceKeyLongValue(key, n);
    }

    private Long getLong(Context context, String key, Long default_value) {
        if (context == null) return default_value;
        return DatabaseHelper.getInstance(context).getLongValue(key, default_value);
    }

    /**
     * Stored the same way as the done/doing records: null is written as a null value, and anything
     * else as JSON.
     */
    public void setClientCachingStrategy(Context context, ClientCachingStrategy clientCachingStrategy) {
        if (clientCachingStrategy == null)
            setString(context, clientCachingStrategyKey, null);
        else setString(context, clientCachingStrategyKey, GsonHelper.getCustomGson().toJson(clientCachingStrategy));
    }

    /**
     * Returns null when no strategy has been stored.
     */
    public ClientCachingStrategy getClientCachingStrategy(Context context) {
        String cachingStrategy = getString(context, clientCachingStrategyKey);
        if (cachingStrategy == null) return null;
        return GsonHelper.getCustomGson().fromJson(cachingStrategy, ClientCachingStrategy.class);
    }
}
