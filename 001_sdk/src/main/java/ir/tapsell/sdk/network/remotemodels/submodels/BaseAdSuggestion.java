package ir.tapsell.sdk.network.remotemodels.submodels;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.remote.TapsellRequestBuilder;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.utils.AdSuggestionDoneReportCallback;
import ir.tapsell.sdk.utils.ClientDoneAndDoingRecorder;

import java.io.Serializable;
import java.util.UUID;

/**
 * What every ad suggestion from the server holds; C is its creative.
 */
public abstract class BaseAdSuggestion<C> implements Serializable {
    /**
     * The states reported to the server (the wire values of models.StateEnum).
     */
    public static final int STATE_DOING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FILLED = 5;
    @SerializedName("suggestionId")
    private UUID suggestionId;
    @SerializedName("callToActionId")
    private UUID callToActionId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("tracker")
    private TrackerModel tracker;
    @SerializedName("expirationTimeInMillis")
    private Long expirationTimeInMillis;
    @SerializedName("creative")
    private C creative;
    /**
     * Each state is reported once per suggestion; the flags travel with a stored copy.
     */
    @SerializedName("filledIsReported")
    private boolean filledIsReported;
    @SerializedName("doingIsReported")
    private boolean doingIsReported;
    @SerializedName("doneIsReported")
    private boolean doneIsReported;

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public TrackerModel getTracker() {
        return tracker;
    }

    public Long getExpirationTimeInMillis() {
        return expirationTimeInMillis;
    }

    public C getCreative() {
        return creative;
    }

    /**
     * The ad was handed to the host. Queued, so it is sent even after a restart.
     */
    public synchronized void reportAdIsFilled(Context context) {
        if (filledIsReported || suggestionId == null)
            return;
        filledIsReported = true;
        TapsellRequestBuilder.queueSuggestionState(context, suggestionId.toString(), STATE_FILLED);
    }

    /**
     * The ad is being shown. Queued, and counted for the caching strategy.
     */
    public synchronized void reportAdIsDoing(Context context) {
        if (doingIsReported || suggestionId == null)
            return;
        doingIsReported = true;
        TapsellRequestBuilder.queueSuggestionState(context, suggestionId.toString(), STATE_DOING);
        ClientDoneAndDoingRecorder.recordDoingState(context);
    }

    /**
     * The ad was seen or clicked. Sent at once so the callback (may be null) hears the outcome.
     */
    public synchronized void reportAdIsDone(final Context context, final AdSuggestionDoneReportCallback callback) {
        if (doneIsReported || suggestionId == null)
            return;
        doneIsReported = true;
        ClientDoneAndDoingRecorder.recordDoneState(context);
        WebServices.updateSuggestionState(context, suggestionId, STATE_DONE, new WebServices.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                if (callback != null)
                    callback.onSuccess(context);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                if (callback != null)
                    callback.onFailure(context);
            }

            @Override
            public void onNoNetwork() {
                if (callback != null)
                    callback.onNoNetwork(context);
            }
        });
    }
}
