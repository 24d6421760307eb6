package ir.tapsell.sdk.network.remotemodels;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

import java.util.List;

public class SuggestionListNativeVideoResponseModel {
    @SerializedName("suggestions")
    private List<NativeVideoAdSuggestion> suggestions;

    public List<NativeVideoAdSuggestion> getSuggestions() {
        return suggestions;
    }
}
