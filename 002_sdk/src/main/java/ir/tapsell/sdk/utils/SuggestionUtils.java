package ir.tapsell.sdk.utils;

import ir.tapsell.sdk.models.suggestionList.SuggestionListResponseModel;
import ir.tapsell.sdk.models.suggestions.BaseAdSuggestion;
import ir.tapsell.sdk.models.suggestions.BaseAdSuggestionModel;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SuggestionUtils {

	/**
	 * This mutates the model: invalid suggestions are removed from its list before the first
	 * survivor is returned. The result is null for a null model or when nothing valid remains.
	 */
	public static <E extends SuggestionListResponseModel> BaseAdSuggestion getFirstValidSuggestion(E mModel) {
		if (mModel == null) return null;
		removeInvalidSuggestions(mModel);
		if (mModel.getSuggestions() == null || mModel.getSuggestions().size() == 0) return null;
		return (BaseAdSuggestion) mModel.getSuggestions().get(0);
	}

	/**
	 * Removes the suggestions from the list of suggestions which have a missing or invalid creative
	 * @param suggestionListModel suggestion list response model
	 * @param <T> any class derived from {@link BaseAdSuggestion}
	 */
	public static <T extends BaseAdSuggestion> void removeInvalidSuggestions(SuggestionListResponseModel<T> suggestionListModel) {
		List<T> suggestions;
		if ((suggestions = suggestionListModel.getSuggestions()) == null || suggestions.size() <= 0)
			return;
		Iterator<T> iterator = suggestions.iterator();
		while (iterator.hasNext()) {
			BaseAdSuggestionModel suggestion = iterator.next();
			if (suggestion.getCreative() == null || !suggestion.getCreative().isValid())
				iterator.remove();
		}
	}


	/**
	 * Shuffle the suggestions using current time as random seed.
	 * @param suggestionListResponseModel the suggestion list response model
	 */
	public static void shuffleSuggestions(SuggestionListResponseModel suggestionListResponseModel) {
		Collections.shuffle(suggestionListResponseModel.getSuggestions(), new Random(new Date().getTime()));
	}
}
