/*
 * Keeps the SDK's persisted state behind one shared instance, storing each value as a JSON string
 * under a fixed key through StorageManager and reading it back with the same custom Gson.
 * Done/doing records, the list of watched app installations and the client caching strategy each
 * go under their own key, while ads are handed straight to StorageManager's own ad methods. Each
 * method looks up StorageManager from the given Context, so a null Context makes reads return null
 * or an empty array and makes writes do nothing.
 */
package ir.tapsell.sdk;

import android.content.Context;

import ir.tapsell.sdk.installation.AppInstallation;
import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.models.ClientCachingStrategy;
import ir.tapsell.sdk.models.ClientDoneAndDoingRecordCache;
import ir.tapsell.sdk.utils.GsonHelper;
import ir.tapsell.sdk.utils.StorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class TapsellLocalStore {

    /**
     * One permit, so only one thread at a time can run the creation step in getInstance.
     */
    private static final Semaphore instanceLock = new Semaphore(1);
    private static TapsellLocalStore instance = null;
    public static TapsellLocalStore getInstance() {
        if (instance == null) {
            try {
                instanceLock.acquire(); // waits for lock
            } catch (Throwable e) {
                ExceptionUtils.sendStackTraceToLog(e);
            }
            // Checked again after acquiring the permit, because another thread may have created
            // the instance while this one waited.
            if (instance == null) {
                instance = new TapsellLocalStore();
            }
            instanceLock.release();
        }
        return instance;
    }

    public ClientDoneAndDoingRecordCache[] getClientDoneRecords(Context context) {
        String string = getString(context, "client-done-doing-record");
        // An absent key gives null here, unlike getAppInstallations, which gives an empty array,
        // so callers must check for null.
        if (string == null)
            return null;
        return GsonHelper.getCustomGson().fromJson(string, ClientDoneAndDoingRecordCache[].class);
    }

    public void setClientDoneRecords(Context context, ClientDoneAndDoingRecordCache[] clientDoneRecords) {
        if (clientDoneRecords == null) {
            // A null array is written as a null value rather than as JSON text.
            putString(context, "client-done-doing-record", null);
        } else {
            putString(context, "client-done-doing-record", GsonHelper.getCustomGson().toJson(clientDoneRecords));
        }
    }

    public AppInstallation[] getAppInstallations(Context context) {
        String string = getString(context, "check-app-installation");
        if (string == null)
            return new AppInstallation[0];
        else
            return GsonHelper.getCustomGson().fromJson(string, AppInstallation[].class);
    }

    /**
     * Replaces the stored entry with the same identifier or appends a new one, then rewrites the
     * whole list. For example, with [A(id1), B(id2)] stored, saving C(id2) gives [A, C] and saving
     * C(id3) gives [A, B, C].
     */
    public void saveAppInstallation(Context context, AppInstallation appInstallation) {
        if (appInstallation == null)
            return;
        AppInstallation[] appInstallations = getAppInstallations(context);
        List<AppInstallation> appInstallationsList = new ArrayList<>(Arrays.asList(appInstallations));
        boolean alreadyCached = false;
        for (int i = 0; i < appInstallationsList.size(); i++) {
            // Entries with a null identifier never match, so saving one always appends rather than
            // replaces.
            if (appInstallationsList.get(i) != null && appInstallationsList.get(i).getIdentifier() != null && appInstallation.getIdentifier() != null)
                if (appInstallationsList.get(i).getIdentifier().equals(appInstallation.getIdentifier())) {
                    appInstallationsList.set(i, appInstallation);
                    alreadyCached = true;
                    // Only the first match is replaced; later duplicates with the same identifier
                    // stay.
                    break;
                }
        }
        if (!alreadyCached)
            appInstallationsList.add(appInstallation);
        AppInstallation[] installations = appInstallationsList.toArray(new AppInstallation[appInstallationsList.size()]);
        writeAppInstallations(context, installations);
    }

    private void writeAppInstallations(Context context, AppInstallation[] value) {
        putString(context, "check-app-installation", GsonHelper.getCustomGson().toJson(value));
    }

    /**
     * Drops every stored entry whose uuid equals the given one; a null uuid matches nothing, yet
     * the list is still rewritten.
     */
    public void removeAppInstallation(Context context, UUID uuid) {
        AppInstallation[] appInstallations = getAppInstallations(context);
        List<AppInstallation> appInstallationsList = new ArrayList<>(Arrays.asList(appInstallations));
        for (Iterator<AppInstallation> iterator = appInstallationsList.iterator(); iterator.hasNext(); ) {
            AppInstallation installation = iterator.next();
            if (installation.getUuid() != null && installation.getUuid().equals(uuid))
                iterator.remove();
        }
        AppInstallation[] installations = appInstallationsList.toArray(new AppInstallation[appInstallationsList.size()]);
        putString(context, "check-app-installation", GsonHelper.getCustomGson().toJson(installations));
    }

    public TapsellAd[] getAds(Context context) {
        if (context == null)
            return new TapsellAd[0];
        return StorageManager.from(context).getAds();
    }

    /**
     * Null or empty arrays store nothing; otherwise each ad goes through saveAd's checks one by
     * one.
     */
    public void saveAds(Context context, TapsellAd[] ads) {
        if (context == null)
            return;
        if (ads != null && ads.length != 0)
            for (TapsellAd ad : ads) {
                saveAd(context, ad);
            }
    }

    public void saveAd(Context context, TapsellAd ad) {
        if (context == null)
            return;
        if (ad == null)
            return;
        // Ads without an inner ad or without its id are skipped, since nothing would identify them
        // in storage.
        if (ad.getAd() == null)
            return;
        if (ad.getAd().getId() == null)
            return;
        StorageManager.from(context).saveAd(ad);
    }

    public void deleteAd(Context context, TapsellAd ad) {
        // Unlike saveAd, deletion does not require the inner ad's id.
        if (context == null || ad == null || ad.getAd() == null)
            return;
        StorageManager.from(context).deleteAd(ad);
    }

    private void putString(Context context, String key, String value) {
        if (context == null)
            return;
        StorageManager.from(context).putString(key, value);
    }

    private String getString(Context context, String key) {
        if (context == null)
            return null;
        // Null is the default returned when the key has never been written.
        return StorageManager.from(context).getString(key, null);
    }

    /**
     * Follows the same pattern as setClientDoneRecords, passing null through as the stored value
     * when there is no strategy.
     */
    public void setCachingStrategy(Context context, ClientCachingStrategy cachingStrategy) {
        if (cachingStrategy == null)
            putString(context, "client-caching-strategy-key", null);
        else
            putString(context, "client-caching-strategy-key", GsonHelper.getCustomGson().toJson(cachingStrategy));
    }

    public ClientCachingStrategy getCachingStrategy(Context context) {
        String string = getString(context, "client-caching-strategy-key");
        if (string == null)
            return null;
        return GsonHelper.getCustomGson().fromJson(string, ClientCachingStrategy.class);
    }
}
