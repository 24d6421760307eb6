package ir.tapsell.sdk.install;

import android.content.Context;
import android.content.pm.PackageInfo;

import ir.tapsell.sdk.TapsellDatabase;
import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.logging.ErrorLogger;
import ir.tapsell.sdk.models.CheckAppInstallationItem;
import ir.tapsell.sdk.network.remote.WebServices;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Background thread that reports, at most about once a day, which tracked suggested apps are
 * installed on this device.
 */
public class InstallReporter extends Thread {

    private Context context;

    public InstallReporter(Context context) {
        this.context = context;
    }

    /**
     * Start time of the latest run in this process. It starts at 0, so the first call is never
     * held off by the 5-minute check.
     */
    private static Long lastCheckTime = 0L;

    /**
     * Starts a run unless a report was saved within the last 24 hours or a run began in this
     * process within the last 5 minutes.
     */
    public static void scheduleCheck(final Context context) {
        //reporting once a day(24 hours)
        Long lastTime = TapsellSharedPreferences.getInstance().getLastTrackerReportTime(context);
        if (lastTime != null && lastTime + TimeUnit.HOURS.toMillis(24) > new Date().getTime())
            return;

        // a check was started less than 5 minutes ago
        if (lastCheckTime + TimeUnit.MINUTES.toMillis(5) > new Date().getTime())
            return;

        new InstallReporter(context).start();
    }

    @Override
    public void run() {
        super.run();
        try {
            // Stamped before any work, so scheduleCheck calls made while this run is in progress
            // are held off.
            lastCheckTime = new Date().getTime();

            CheckAppInstallationItem[] suggestions = TapsellDatabase.getInstance().getCheckAppInstallationItems(context);
            if (suggestions == null || suggestions.length == 0)
                return;

            for (CheckAppInstallationItem suggestion : suggestions) {
                // Entries with any missing field are skipped. Only entries with trackInstall equal
                // to 1 (tracker type 1) are checked.
                if (suggestion == null ||
                        suggestion.getTracker() == null || suggestion.getTracker().getType() == null || suggestion.getSuggestionId() == null || suggestion.getCallToActionId() == null)
                    continue;
                if (suggestion.getTracker().getType() == 1)
                    reportIfInstalled(suggestion.getTracker().getMinVersion() == null ? 0 : suggestion.getTracker().getMinVersion()
                            , suggestion.getTracker().getPackageName(), suggestion.getSuggestionId().toString(), suggestion.getCallToActionId().toString());
            }
            // Saved only when the loop finishes without throwing. A failed run leaves the old
            // time, so a later call can try again.
            TapsellSharedPreferences.getInstance().setLastTrackerReportTime(context, new Date().getTime());
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * A missing minVersionCode arrives as 0, so any installed version matches. The loop stops at
     * the first match, so one suggestion sends at most one report per run.
     */
    private void reportIfInstalled(int minVersionCode, String packageName, final String suggestionId, final String callToActionId) {

        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfos
                ) {
            if (info.packageName.equals(packageName) && info.versionCode >= minVersionCode) {
                sendReport(suggestionId, callToActionId);
                return;
            }
        }
    }

    private void sendReport(final String suggestionId, final String callToActionId) {
        Map<String, String> params = new HashMap<>();
        params.put("suggestionId", suggestionId);
        params.put("callToActionId", callToActionId);
        WebServices.sendTrackerReport(context, params, new WebServices.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                // Only a successful response drops the suggestion from the tracked list. A failure keeps it.
                TapsellDatabase.getInstance().removeCheckAppInstallation(context, UUID.fromString(suggestionId));
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {

            }

            @Override
            public void onNoNetwork() {

            }
        });
    }
}
