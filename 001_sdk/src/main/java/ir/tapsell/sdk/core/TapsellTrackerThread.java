/*
 * A background check reports to the server when tracked apps are found installed.
 * runNewThreadIfNeeded starts a thread only when 24 hours have passed since the last stored report
 * time and 5 minutes since the last in-memory start. That thread hands the scan to
 * DatabaseHelper's database thread. The scan reads the stored installation items, checks the
 * installed version for each package-exists tracker, and sends a tracker report on a match. A
 * successful report deletes its item on the database thread, while failures leave the item in
 * place for a later run.
 */
package ir.tapsell.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import ir.tapsell.sdk.TapsellDatabase;
import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.models.CheckAppInstallationItem;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.remotemodels.submodels.TrackerModel;
import ir.tapsell.sdk.utils.DatabaseHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TapsellTrackerThread extends Thread {
    private Context context;
    /**
     * This is static and in memory, so it resets to 0 when the process restarts, while the 24-hour
     * gate persists in shared preferences.
     */
    private static Long lastInstantiation = 0L;
    private static final long MIN_INTERVAL_BETWEEN_INSTANTIATIONS = 1000 * 60 * 5; //5 min
    private static final long MIN_INTERVAL_BETWEEN_SERVER_REPORTS = 1000 * 60 * 60 * 24; //24 hours

    public TapsellTrackerThread(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on the class, so two concurrent callers cannot both pass the checks and start
     * two threads.
     */
    public static synchronized void runNewThreadIfNeeded(Context context) {
        //check report time
        Long time = TapsellSharedPreferences.getInstance().getLastTrackerReportTime(context);
        // For example, with a last report at T milliseconds, every call returns early until T +
        // 86,400,000.
        if (time != null && time + MIN_INTERVAL_BETWEEN_SERVER_REPORTS > (new Date()).getTime())
            return;

        // lastInstantiation starts at 0, so the first call passes. It is set here, so a call soon
        // after is held off, and again once the database task begins.
        if (lastInstantiation + MIN_INTERVAL_BETWEEN_INSTANTIATIONS > (new Date()).getTime())
            return;

        lastInstantiation = (new Date()).getTime();
        new TapsellTrackerThread(context).start();
    }

    @Override
    public void run() {
        super.run();
        // The scan and database reads run on the database access thread, so this thread only hands
        // the work off.
        DatabaseHelper.runOnDbAccessThread(new Runnable() {
            @Override
            public void run() {
                try {

                    lastInstantiation = (new Date()).getTime();
                    CheckAppInstallationItem[] items = TapsellDatabase.getInstance().getCheckAppInstallationItems(context);
                    // Returning here skips storing the report time, so with no items the 24-hour
                    // gate never closes, and the scan can rerun after 5 minutes.
                    if (items == null || items.length == 0) return;

                    for (CheckAppInstallationItem item :
                            items) {
                        // Incomplete items are skipped but not deleted, so they are read again on
                        // every scan.
                        if (item == null || item.getTracker() == null || item.getTracker().getType() == null || item.getSuggestionId() == null || item.getCallToActionId() == null)
                            continue;
                        if (item.getTracker().getType() == TrackerModel.TRACKER_TYPE_PACKAGE_EXISTS) {
                            //check for package existence
                            int min_version = item.getTracker().getMinVersion() == null ? 0 : item.getTracker().getMinVersion();
                            checkForPackageExistenceAndUpdateServer(min_version, item.getTracker().getPackageName(), item.getSuggestionId(), item.getCallToActionId());
                        }
                    }
                    // Stored only if the loop finishes without throwing. After a failure the catch
                    // skips this, and the next attempt is gated by the 5-minute interval alone.
                    TapsellSharedPreferences.getInstance().setLastTrackerReportTime(context, (new Date()).getTime());
                } catch (Throwable e) {
                    ExceptionUtils.sendStackTraceToLog(e);
                }
            }
        });
    }

    /**
     * Scans all installed packages and sends at most one report per call, on the first name match
     * whose versionCode reaches the minimum. For example, a minimum of 12 with version 15
     * installed sends a report, while version 10 sends nothing.
     */
    private void checkForPackageExistenceAndUpdateServer(int versionCode, String packageName, UUID suggestionId, UUID callToActionId) {
        final List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            if (pi.packageName.equals(packageName)) {
                if (pi.versionCode >= versionCode) {
                    //send job done to server
                    sendJobDone(suggestionId, callToActionId);
                    return;
                }
            }
        }
    }

    /**
     * The report map holds the two ids. Only onSuccess deletes the stored item, by suggestionId
     * alone.
     */
    private void sendJobDone(final UUID suggestionId, UUID callToActionId) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("suggestionId", suggestionId);
        data.put("callToActionId", callToActionId);
        WebServices.sendTrackerReport(context, data, new WebServices.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                DatabaseHelper.runOnDbAccessThread(new Runnable() {
                    @Override
                    public void run() {
                        TapsellDatabase.getInstance().removeCheckAppInstallation(context, suggestionId);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Throwable exception) {

            }

            @Override
            public void onNoNetwork() {

            }
        });
    }
}
