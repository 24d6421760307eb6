/*
 * Carries the suggestion id, call-to-action id and tracker taken from an ad suggestion, under
 * fixed JSON keys for Gson and as a Serializable object.
 */
package ir.tapsell.sdk.models;

import com.google.gson.annotations.SerializedName;
import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;
import ir.tapsell.sdk.network.remotemodels.submodels.TrackerModel;

import java.io.Serializable;
import java.util.UUID;

public class CheckAppInstallationItem implements Serializable {
    @SerializedName("suggestionId")
    private UUID suggestionId;

    @SerializedName("callToActionId")
    private UUID callToActionId;

    @SerializedName("tracker")
    private TrackerModel tracker;

    /**
     * A null ad gives null rather than an empty item. Otherwise the ad's three values are read
     * through its getters and set one by one on a new item.
     */
    public static CheckAppInstallationItem from(BaseAdSuggestion<?> ad) {
        if (ad == null) {
            return null;
        }
        CheckAppInstallationItem item = new CheckAppInstallationItem();
        item.setSuggestionId(ad.getSuggestionId());
        item.setCallToActionId(ad.getCallToActionId());
        item.setTracker(ad.getTracker());
        return item;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public void setCallToActionId(UUID callToActionId) {
        this.callToActionId = callToActionId;
    }

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public void setSuggestionId(UUID suggestionId) {
        this.suggestionId = suggestionId;
    }

    public TrackerModel getTracker() {
        return tracker;
    }

    public void setTracker(TrackerModel tracker) {
        this.tracker = tracker;
    }
}
