package ir.tapsell.sdk.network.remotemodels;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion;

import java.util.List;

public class SuggestionListNativeBannerResponseModel {
    @SerializedName("suggestions")
    private List<NativeBannerAdSuggestion> suggestions;

    public List<NativeBannerAdSuggestion> getSuggestions() {
        return suggestions;
    }
}
