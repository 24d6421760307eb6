/*
 * Creates CachedRequestItem objects and hands them to the TapsellRequestQueue singleton for later
 * sending. A static factory fills a fresh item with URL, inputs or JSON body, request mode and
 * callback settings. queue then passes that item to the queue. The queue* helpers combine both
 * steps for suggestion-state, reward and plain GET requests.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;

import ir.tapsell.sdk.network.requestqueue.CachedRequestItem;
import ir.tapsell.sdk.network.requestqueue.TapsellRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class TapsellRequestBuilder {
    private CachedRequestItem request;

    /**
     * Sets only URL, form inputs and mode; callback type and suggestion ids keep whatever defaults
     * CachedRequestItem has.
     */
    public static TapsellRequestBuilder withInput(String url, Map<String, String> inputs, RemoteFunction.RequestMode requestMode) {
        TapsellRequestBuilder requestBuilder = new TapsellRequestBuilder();
        requestBuilder.request = new CachedRequestItem();
        requestBuilder.request.setUrl(url);
        requestBuilder.request.setInputs(inputs);
        requestBuilder.request.setRequestMode(requestMode);
        return requestBuilder;
    }

    /**
     * jsonParam may be null, as in queueNormalGetRequest, and callbackDoneSuggestionIds may be
     * null when no callback is wanted.
     */
    public static TapsellRequestBuilder withJson(String url, Object jsonParam, RemoteFunction.RequestMode requestMode, int callbackType, String[] callbackDoneSuggestionIds) {
        TapsellRequestBuilder requestBuilder = new TapsellRequestBuilder();
        requestBuilder.request = new CachedRequestItem();
        requestBuilder.request.setUrl(url);
        requestBuilder.request.setJsonParams(jsonParam);
        requestBuilder.request.setRequestMode(requestMode);
        requestBuilder.request.setCallbackType(callbackType);
        requestBuilder.request.setCallbackDoneSuggestionIds(callbackDoneSuggestionIds);
        return requestBuilder;
    }

    /**
     * Sends body {"newState": newState} to the suggestion's status URL through the queue, with no
     * callback.
     */
    public static void queueSuggestionState(Context context, String id, int newState) {
        Map<String, Object> tempSuggState = new HashMap<>();
        tempSuggState.put("newState", newState);
        TapsellRequestBuilder requestBuilder = TapsellRequestBuilder.withJson(WebServices.getSuggestionSelectionUrl(id), tempSuggState, RemoteFunction.RequestMode.POST_JSON, CachedRequestItem.CALLBACK_NONE, null);
        requestBuilder.queue(context);
    }

    /**
     * Asks the server for the reward of a rewarded suggestion watched to its end. Callback type 1
     * reads the answer as a RewardResponseModel.
     */
    public static void queueRewardRequest(Context context, String suggestionId) {
        Map<String, Object> rewardRequest = new HashMap<>();
        rewardRequest.put("suggestionId", suggestionId);
        // The suggestion id goes both into the JSON body and into callbackDoneSuggestionIds, so
        // the queued item carries it for its reward callback.
        TapsellRequestBuilder requestBuilder = TapsellRequestBuilder.withJson(WebServices.siteRootUrl + "/suggestions/get-reward", rewardRequest, RemoteFunction.RequestMode.POST_JSON, CachedRequestItem.CALLBACK_REWARD_RESPONSE, new String[]{suggestionId});
        requestBuilder.queue(context);
    }

    public static void queueNormalGetRequest(Context context, String url) {
        TapsellRequestBuilder requestBuilder = TapsellRequestBuilder.withJson(url, null, RemoteFunction.RequestMode.GET, CachedRequestItem.CALLBACK_NONE, null);
        requestBuilder.queue(context);
    }

    /**
     * Each call adds the same item instance again, so calling queue twice enqueues it twice.
     */
    public void queue(Context context) {
        TapsellRequestQueue.getInstance(context).addRequest(context, request);
    }

}
