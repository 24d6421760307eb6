/*
 * Generic base for ad responses: Gson fills a list of suggestions of one subtype together with
 * server hints. Callers can shuffle the list, or strip out the suggestions whose validation rule
 * rejects them on this device. takeUnavailable edits the held list in place, so later
 * getSuggestions calls see only the suggestions that passed.
 */
package ir.tapsell.sdk.network.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.model.suggestion.Suggestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public abstract class SuggestionResponse<T extends Suggestion> implements Serializable {

    @SerializedName("suggestions")
    private List<T> suggestions;

    @SerializedName("selectDirectAdRandomly")
    private Boolean selectDirectAdRandomly;

    @SerializedName("serverSuggestedCacheType")
    private Integer serverSuggestedCacheType;

    @SerializedName("tapsellUserId")
    private UUID tapsellUserId;

    /**
     * Seeds Random with the current time in milliseconds; the list must be non-null, because
     * Collections.shuffle throws on null.
     */
    public void shuffleSuggestions() {
        Collections.shuffle(suggestions, new Random(new Date().getTime()));
    }

    public List<T> getSuggestions() {
        return suggestions;
    }

    public Boolean getSelectDirectAdRandomly() {
        return selectDirectAdRandomly;
    }

    /**
     * Removes the suggestions that fail their validation rule and returns them.
     */
    public List<T> takeUnavailable(Context context) {
        List<T> unavailableSuggestions = new ArrayList<>();
        // A null or empty list yields an empty result and is left as it is.
        if (suggestions != null && suggestions.size() > 0) {
            Iterator<T> iterator = suggestions.iterator();
            while (iterator.hasNext()) {
                T suggestion = iterator.next();
                if (!suggestion.isAvailable(context)) {
                    unavailableSuggestions.add(suggestion);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the same list; removed items keep their relative order in the
                    // result.
                    iterator.remove();
                }
            }
        }
        return unavailableSuggestions;
    }

    public Integer getServerSuggestedCacheType() {
        return serverSuggestedCacheType;
    }

    public UUID getTapsellUserId() {
        return tapsellUserId;
    }
}
