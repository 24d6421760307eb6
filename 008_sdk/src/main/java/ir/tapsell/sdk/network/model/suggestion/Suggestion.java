/*
 * Base model for one ad suggestion parsed by Gson: ids, text, a typed creative, a validation rule,
 * an install tracker, an expiry, and three flags for the status reports already made. isAvailable
 * checks the validation rule against the packages installed on the device, and
 * SuggestionResponse.takeUnavailable uses it to drop suggestions. reportFilled, reportDoing and
 * reportDone each set their flag before calling the matching send method, so each send method runs
 * at most once per object. Each send method posts a ZoneStateUpdate with the suggestion id, a
 * state number and the subclass type from getType, and its callbacks pass the state on to
 * RemoteRequest.sendStateUpdate.
 */
package ir.tapsell.sdk.network.model.suggestion;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.TapsellLocalStore;
import ir.tapsell.sdk.installation.AppInstallation;
import ir.tapsell.sdk.logging.ErrorLogger;
import ir.tapsell.sdk.network.remote.RemoteApi;
import ir.tapsell.sdk.network.remote.RemoteRequest;
import ir.tapsell.sdk.network.requestmodels.ZoneStateUpdate;
import ir.tapsell.sdk.tracking.InstallTracker;
import ir.tapsell.sdk.utils.ReportListener;
import ir.tapsell.sdk.utils.StorageManager;
import ir.tapsell.sdk.utils.VideoReportTracker;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public abstract class Suggestion<T extends Creative> implements Serializable {

    @SerializedName("suggestionId")
    private UUID suggestionId;

    @SerializedName("callToActionId")
    private UUID callToActionId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("creative")
    private T creative;

    @SerializedName("suggestionValidationRule")
    private ValidationRule validationRule;

    @SerializedName("tracker")
    private Tracker tracker;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("expirationTimeInMillis")
    private Long expirationTimeInMillis;

    /**
     * The three flags below are the once-only guards for reportFilled, reportDoing and reportDone;
     * the shown code only ever sets them to true.
     */
    @SerializedName("filledIsReported")
    private boolean filledIsReported = false;

    @SerializedName("doingIsReported")
    private boolean doingIsReported = false;

    @SerializedName("doneIsReported")
    private boolean doneIsReported = false;

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public String getTitle() {
        return title;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Package-private, so only subclasses in this package can supply it; the value is the third
     * argument of every ZoneStateUpdate sent below.
     */
    abstract int getType();

    /**
     * Checks the validation rule against the installed packages: type 2 requires the package
     * (with at least the minimum version), type 3 requires it to be absent or older.
     */
    public boolean isAvailable(Context context) {
        // Starts as true, so a missing rule, a rule without a type, type 1, type 4 and any other
        // type value all leave the suggestion available.
        boolean available = true;
        if (validationRule != null && validationRule.getType() != null) {
            switch (validationRule.getType()) {
                case 1:
                    available = true;
                    break;
                case 3:
                    available = true;
                    // Example for type 3 with minVersion 10: a matching installed package at
                    // versionCode 8 breaks out of the loop and stays available. The same package
                    // at versionCode 12 returns false, and so does any version when minVersion is
                    // null or -1.
                    final PackageManager packageManager = context.getPackageManager();
                    List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                    for (ApplicationInfo app : installedApplications) {
                        if (validationRule.getPackageName().equals(app.packageName)) {
                            try {
                                if (validationRule.getMinVersion() != null && validationRule.getMinVersion() != -1) {
                                    if (packageManager.getPackageInfo(app.packageName, 0).versionCode < validationRule.getMinVersion()) {
                                        // This break leaves only the for loop; the switch's own
                                        // break below then ends the check with available still
                                        // true.
                                        break;
                                    }
                                }
                                available = false;
                                return available;
                            } catch (PackageManager.NameNotFoundException e) {
                                // When the package lookup fails, the type 3 rule treats the
                                // package as absent and keeps the suggestion.
                                available = true;
                                ErrorLogger.log("AppSuggestion", e);
                                return available;
                            }
                        }
                    }
                    break;
                case 2:
                    // With no package name, the type 2 rule has nothing to require, so available
                    // keeps its initial true.
                    if (validationRule.getPackageName() != null) {
                        // From here on, the suggestion is unavailable unless a matching installed
                        // package passes the version check.
                        available = false;
                        final PackageManager packageManager2 = context.getPackageManager();
                        List<ApplicationInfo> installedApplications2 = packageManager2.getInstalledApplications(PackageManager.GET_META_DATA);
                        for (ApplicationInfo app : installedApplications2) {
                            if (validationRule.getPackageName().equals(app.packageName)) {
                                try {
                                    // Unlike type 3, only a null minVersion disables this check.
                                    // Example with minVersion 10: versionCode 8 breaks out and
                                    // ends false, while versionCode 10 returns true.
                                    if (validationRule.getMinVersion() != null && packageManager2.getPackageInfo(app.packageName, 0).versionCode < validationRule.getMinVersion()) {
                                        break;
                                    }
                                    available = true;
                                    return available;
                                } catch (PackageManager.NameNotFoundException e) {
                                    ErrorLogger.log("AppSuggestion", e);
                                    return available;
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    available = true;
                    break;
            }
        }
        return available;
    }

    public Long getExpirationTimeInMillis() {
        return expirationTimeInMillis;
    }

    public T getCreative() {
        return creative;
    }

    public String getDescription() {
        return description;
    }


    public void reportFilled(Context context) {
        // The flag is set before sending, so a second call returns at once even if the first send
        // failed.
        if (!filledIsReported) {
            filledIsReported = true;
            sendFilledReport(context);
        }
    }

    public void reportDoing(Context context) {
        if (!doingIsReported) {
            doingIsReported = true;
            sendDoingReport(context);
        }
    }

    /**
     * listener may be null; it is reached only through the callbacks of sendDoneReport, so it is
     * never called when the flag was already set or when suggestionId is null.
     */
    public void reportDone(Context context, ReportListener listener) {
        if (!doneIsReported) {
            doneIsReported = true;
            sendDoneReport(context, listener);
        }
    }

    /**
     * Sends state 5 for this suggestion; a null suggestionId skips the whole report, although
     * reportFilled has already set its flag by then.
     */
    protected void sendFilledReport(final Context context) {
        if (getSuggestionId() != null) {
            RemoteApi.getSuggestionStatus(context, new ZoneStateUpdate(getSuggestionId(), 5, getType()), new RemoteApi.RemoteCallback<String>() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onError(int code, Throwable error) {
                    // onError and onFinish both hand the same state to
                    // RemoteRequest.sendStateUpdate with the application context; onSuccess does
                    // nothing.
                    ErrorLogger.log(error);
                    RemoteRequest.sendStateUpdate(context.getApplicationContext(), getSuggestionId().toString(), 5);
                }

                @Override
                public void onFinish() {
                    RemoteRequest.sendStateUpdate(context.getApplicationContext(), getSuggestionId().toString(), 5);
                }
            });
        }
    }

    protected void sendDoingReport(final Context context) {
        if (getSuggestionId() != null) {
            // Video suggestions also notify VideoReportTracker before the remote report is made.
            if (this instanceof VideoSuggestion) {
                VideoReportTracker.onVideoDoing(context.getApplicationContext());
            }
            // For tracker type 1, this passes StorageManager.execute a task that builds an
            // AppInstallation from this suggestion, saves it in TapsellLocalStore and starts
            // InstallTracker.
            if ( getTracker() != null
                    && getTracker().getType() != null
                    && getTracker().getType().intValue() == 1 ) {
                StorageManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppInstallation appInstallation = AppInstallation.fromSuggestion(Suggestion.this);
                        TapsellLocalStore.getInstance().saveAppInstallation(context.getApplicationContext(), appInstallation);
                        InstallTracker.start(context.getApplicationContext());
                    }
                });
            }
            // State 2 marks the doing report; it again carries the subclass type from getType.
            RemoteApi.getSuggestionStatus(context, new ZoneStateUpdate(getSuggestionId(), 2, getType()), new RemoteApi.RemoteCallback<String>() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onError(int code, Throwable error) {
                    ErrorLogger.log(error);
                    RemoteRequest.sendStateUpdate(context.getApplicationContext(), getSuggestionId().toString(), 2);
                }

                @Override
                public void onFinish() {
                    RemoteRequest.sendStateUpdate(context.getApplicationContext(), getSuggestionId().toString(), 2);
                }
            });
        }
    }

    protected void sendDoneReport(final Context context, final ReportListener listener) {
        if (getSuggestionId() != null) {
            if (this instanceof VideoSuggestion) {
                VideoReportTracker.onVideoDone(context.getApplicationContext());
            }
            // State 4 marks the done report; each callback also forwards to the matching
            // ReportListener method when a listener is given.
            RemoteApi.getSuggestionStatus(context, new ZoneStateUpdate(getSuggestionId(), 4, getType()), new RemoteApi.RemoteCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (listener != null) {
                        listener.onReportSent(context);
                    }
                }

                @Override
                public void onError(int code, Throwable error) {
                    ErrorLogger.log(error);
                    RemoteRequest.sendStateUpdate(context.getApplicationContext(), getSuggestionId().toString(), 4);
                    if (listener != null) {
                        listener.onReportFailed(context);
                    }
                }

                @Override
                public void onFinish() {
                    RemoteRequest.sendStateUpdate(context.getApplicationContext(), getSuggestionId().toString(), 4);
                    if (listener != null) {
                        listener.onReportFinished(context);
                    }
                }
            });
        }

        // This block sits outside the suggestionId check, unlike in sendDoingReport, so the
        // tracker work runs even for a suggestion without an id. A type 1 tracker therefore saves
        // an AppInstallation on both the doing report and the done report.
        if ( getTracker() != null
                && getTracker().getType() != null
                && getTracker().getType().intValue() == 1 ) {
            StorageManager.execute(new Runnable() {
                @Override
                public void run() {
                    AppInstallation appInstallation = AppInstallation.fromSuggestion(Suggestion.this);
                    TapsellLocalStore.getInstance().saveAppInstallation(context.getApplicationContext(), appInstallation);
                    InstallTracker.start(context.getApplicationContext());
                }
            });
        }

    }

}
