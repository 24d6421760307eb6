package ir.tapsell.sdk.report;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;

import java.util.UUID;

/**
 * The tracker-done report of a suggestion (POST suggestions/tracker/done/): its ids, how much of
 * it was seen (percent) and for how long.
 */
public class DoneSuggestion {
    @SerializedName("suggestionId")
    private UUID suggestionId;
    @SerializedName("callToActionId")
    private UUID callToActionId;
    @SerializedName("percentage")
    private int percentage;
    @SerializedName("duration")
    private int duration;

    public static DoneSuggestion create(BaseAdSuggestion<?> suggestion, int percentage, int duration) {
        DoneSuggestion done = new DoneSuggestion();
        done.suggestionId = suggestion.getSuggestionId();
        done.callToActionId = suggestion.getCallToActionId();
        done.percentage = percentage;
        done.duration = duration;
        return done;
    }
}
