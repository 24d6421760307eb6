package ir.tapsell.sdk.network.remotemodels.submodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

/**
 * What every ad suggestion from the server holds; C is its creative.
 */
public abstract class BaseAdSuggestion<C> implements Serializable {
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
}
