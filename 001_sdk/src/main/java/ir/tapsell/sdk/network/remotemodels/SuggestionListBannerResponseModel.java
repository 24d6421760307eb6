package ir.tapsell.sdk.network.remotemodels;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.remotemodels.submodels.BannerAdSuggestion;

import java.util.List;

public class SuggestionListBannerResponseModel {
    @SerializedName("suggestions")
    private List<BannerAdSuggestion> suggestions;

    public List<BannerAdSuggestion> getSuggestions() {
        return suggestions;
    }
}
