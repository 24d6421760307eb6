/*
 * Serializable JSON body holding only a suggestion id under the key suggestionId; the id stays
 * null until setSuggestionId is called.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class S2SRequestJsonParams implements Serializable {
    @SerializedName("suggestionId")
    private String suggestionId;

    public String getSuggestionId() {
        return suggestionId;
    }

    public void setSuggestionId(String suggestionId) {
        this.suggestionId = suggestionId;
    }
}
