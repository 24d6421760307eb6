/*
 * Picks the first native video suggestion left after suggestions with missing or invalid creatives
 * are filtered out, or null when none remain.
 */
package ir.tapsell.sdk.utils;

import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.models.suggestionList.SuggestionListNativeVideoResponseModel;
import ir.tapsell.sdk.models.suggestions.NativeVideoAdSuggestion;

public class NativeVideoSuggestionUtils {

	public static NativeVideoAdSuggestion getFirstSuggestion(SuggestionListNativeVideoResponseModel suggestionModel) {
		if (suggestionModel == null) {
			Logger.log("null suggestionList");
			return null;
		}
		// Must run before the emptiness check, since filtering can leave the list empty.
		SuggestionUtils.removeInvalidSuggestions(suggestionModel);
		if (suggestionModel.getSuggestions() == null || suggestionModel.getSuggestions().isEmpty())
			return null;
		return (suggestionModel.getSuggestions().get(0));
	}
}
