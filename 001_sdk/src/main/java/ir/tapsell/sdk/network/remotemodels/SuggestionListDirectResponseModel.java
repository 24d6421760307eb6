package ir.tapsell.sdk.network.remotemodels;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.remotemodels.submodels.DirectAdSuggestion;

import java.util.List;

public class SuggestionListDirectResponseModel {
    @SerializedName("suggestions")
    private List<DirectAdSuggestion> suggestions;

    public List<DirectAdSuggestion> getSuggestions() {
        return suggestions;
    }
}
