/*
 * Reports installs of suggested apps, at most once per 24 hours, on a background thread.
 * scheduleCheck is the entry point. It checks the stored last-report time and an in-process
 * five-minute guard, then starts a thread. run reads saved suggestions and checks each tracked one
 * against the installed packages. A match sends a report, and each success marks that suggestion
 * as reported. After the loop, run stores the report time, which starts the next 24-hour wait.
 */
package ir.tapsell.sdk.install;

import android.content.Context;
import android.content.pm.PackageInfo;

import ir.tapsell.sdk.Preferences;
import ir.tapsell.sdk.logging.ErrorLogger;
import ir.tapsell.sdk.model.Suggestion;
import ir.tapsell.sdk.network.api.ApiClient;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class InstallReporter extends Thread {

    private Context context;

    public InstallReporter(Context context) {
        this.context = context;
    }

    /**
     * Time the latest run in this process was scheduled, then started. It starts at 0, so the
     * first call is never held off by the 5-minute check.
     */
    private static Long lastCheckTime = 0L;

    public static synchronized void scheduleCheck(final Context context) {
        //reporting once a day(24 hours)
        Long lastTime = Preferences.getInstance().getLastInstallReportTime(context);
        // A null time means no pass has finished yet. Example: last pass at T, now T+23h, so T+24h
        // is still ahead and the call returns.
        if (lastTime != null && lastTime + TimeUnit.HOURS.toMillis(24) > new Date().getTime())
            return;

        // a check was started less than 5 minutes ago
        if (lastCheckTime + TimeUnit.MINUTES.toMillis(5) > new Date().getTime())
            return;

        lastCheckTime = new Date().getTime();
        new InstallReporter(context).start();
    }

    @Override
    public void run() {
        super.run();
        try {
            // Restarts the five-minute window from the moment the thread actually runs.
            lastCheckTime = new Date().getTime();

            Suggestion[] suggestions = Preferences.getInstance().getSuggestions(context);
            // Returns before the report time is stored, so a later call can retry once five
            // minutes have passed.
            if (suggestions == null || suggestions.length == 0)
                return;

            for (Suggestion suggestion : suggestions) {
                // Skips a suggestion if any field needed for matching or reporting is missing.
                if (suggestion == null ||
                        suggestion.getAppInfo() == null || suggestion.getAppInfo().getTrackInstall() == null || suggestion.getSuggestionId() == null || suggestion.getCallToActionId() == null)
                    continue;
                // Only a value of exactly 1 enables tracking. A null minimum version becomes 0, so
                // any installed version counts.
                if (suggestion.getAppInfo().getTrackInstall() == 1)
                    reportIfInstalled(suggestion.getAppInfo().getMinVersionCode() == null ? 0 : suggestion.getAppInfo().getMinVersionCode()
                            , suggestion.getAppInfo().getPackageName(), suggestion.getSuggestionId().toString(), suggestion.getCallToActionId().toString());
            }
            // Stored even when nothing matched or a send later fails, so the next pass waits a
            // full 24 hours.
            Preferences.getInstance().setLastInstallReportTime(context, new Date().getTime());
        } catch (Throwable e) {
            // On any throwable the report time is not stored, so the next scheduleCheck may run
            // again.
            ErrorLogger.logError(e);
        }
    }

    private void reportIfInstalled(int minVersionCode, String packageName, final String suggestionId, final String callToActionId) {

        // Flag 0 asks for basic package info only; the loop is a linear scan over every installed
        // package.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfos
                ) {
            // For example, with minimum 5, installed version 7 reports and version 4 does not. It
            // returns after the first match, so each suggestion sends one report.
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
        // The outcome arrives through the callback; only onSuccess changes stored state.
        ApiClient.sendInstallReport(context, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Parses the id string back into a UUID to record this suggestion as reported.
                Preferences.getInstance().saveReportedSuggestion(context, UUID.fromString(suggestionId));
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {

            }

            @Override
            public void onFinish() {

            }
        }, params);
    }
}
