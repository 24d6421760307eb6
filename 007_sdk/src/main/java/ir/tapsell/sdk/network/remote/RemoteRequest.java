/*
 * Wraps a QueuedRequest and hands it to RequestQueue, so calls made here are queued rather than
 * sent at once. Static helpers build status updates, crash reports, GETs and the reward sync, pick
 * an action number, and attach the state ids that RemoteCalls.send removes after the server
 * replies. execute depends on a create factory having set the wrapped request first.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;

import ir.tapsell.sdk.network.queue.QueuedRequest;
import ir.tapsell.sdk.network.queue.RequestQueue;
import ir.tapsell.sdk.network.requestmodels.SdkDeviceInfo;
import ir.tapsell.sdk.network.requestmodels.SuggestionsSyncRequest;

import java.util.HashMap;
import java.util.Map;

public class RemoteRequest {

    /**
     * Set only by the create factories; a RemoteRequest made with new alone leaves it null.
     */
    private QueuedRequest request;

    /**
     * states and localStates are the ids RemoteCalls.send removes for actions 1 and 2; params and
     * the cache flag are not set by either factory.
     */
    public static RemoteRequest create(String url, Object data, RemoteFunction.RequestMode requestMode, int requestAction, String[] states, String[] localStates) {
        RemoteRequest request = new RemoteRequest();
        request.request = new QueuedRequest();
        request.request.setUrl(url);
        request.request.setData(data);
        request.request.setRequestMode(requestMode);
        request.request.setRequestAction(requestAction);
        request.request.setStates(states);
        request.request.setLocalStates(localStates);
        return request;
    }

    /**
     * The form without local states; requestType is the request action. tags may be null.
     */
    public static RemoteRequest create(String url, Object body, RemoteFunction.RequestMode mode,
                                       int requestType, String[] tags) {
        RemoteRequest remoteRequest = new RemoteRequest();
        remoteRequest.request = new QueuedRequest();
        remoteRequest.request.setUrl(url);
        remoteRequest.request.setData(body);
        remoteRequest.request.setRequestMode(mode);
        remoteRequest.request.setRequestAction(requestType);
        remoteRequest.request.setStates(tags);
        return remoteRequest;
    }

    /**
     * Action 0, so send passes it through with no callback; newState 3 is posted as the JSON
     * object {"newState":3} to the status path for requestId.
     */
    public static void sendStateUpdate(Context context, String requestId, int newState) {
        Map<String, Integer> body = new HashMap<>();
        body.put("newState", newState);
        RemoteRequest.create(RemoteCalls.buildStatusUrl(requestId), body, RemoteFunction.RequestMode.POST_JSON,
                0, null)
                .execute(context);
    }

    /**
     * Posts to its own fixed address rather than the base in RemoteCalls, and through the queue
     * instead of the direct call RemoteCalls.sendCrashReport makes.
     */
    public static void sendCrashReport(Context context, SdkDeviceInfo sdkDeviceInfo) {
        RemoteRequest.create("https://api.adnetwork.example/v2/common/send-crash", sdkDeviceInfo,
                RemoteFunction.RequestMode.POST_JSON,
                0,
                null).execute(context);
    }

    public static void sendGet(Context context, String url) {
        RemoteRequest.create(url, null,
                RemoteFunction.RequestMode.GET,
                0,
                null).execute(context);
    }

    /**
     * Same request as sendStateUpdate, built through the six-argument factory with both state
     * arrays null.
     */
    public static void updateStatus(Context context, String suggestionCode, int newState) {
        Map<String, Integer> postData = new HashMap<>();
        postData.put("newState", newState);
        RemoteRequest.create(RemoteCalls.buildStatusUrl(suggestionCode), postData, RemoteFunction.RequestMode.POST_JSON, 0, null, null).execute(context);
    }

    /**
     * Turns the sync request into the ids removed after the server replies. Done-suggestion ids
     * become states; with hasFinalState the final-state ids become local states and action 1 is
     * used, otherwise action 2 with local states null. A null request or list gives a zero-length
     * array, and a null entry or id leaves its slot null; done ids 7 and 9 give states ["7", "9"].
     */
    public static void requestRewardSuggestions(Context context, SuggestionsSyncRequest suggestionsSyncRequest, boolean hasFinalState) {
        String[] doneSuggestions = new String[suggestionsSyncRequest != null && suggestionsSyncRequest.getDoneSuggestions() != null ? suggestionsSyncRequest.getDoneSuggestions().size() : 0];
        if (suggestionsSyncRequest != null && suggestionsSyncRequest.getDoneSuggestions() != null) {
            for (int i = 0; i < suggestionsSyncRequest.getDoneSuggestions().size(); i++) {
                if (suggestionsSyncRequest.getDoneSuggestions().get(i) != null && suggestionsSyncRequest.getDoneSuggestions().get(i).getSuggestionId() != null) {
                    doneSuggestions[i] = suggestionsSyncRequest.getDoneSuggestions().get(i).getSuggestionId().toString();
                }
            }
        }
        String[] finalSuggestions = null;
        if (hasFinalState) {
            finalSuggestions = new String[suggestionsSyncRequest != null && suggestionsSyncRequest.getFinalStatesRequest() != null && suggestionsSyncRequest.getFinalStatesRequest().getSuggestionIds() != null ? suggestionsSyncRequest.getFinalStatesRequest().getSuggestionIds().size() : 0];
            if (suggestionsSyncRequest != null && suggestionsSyncRequest.getFinalStatesRequest() != null && suggestionsSyncRequest.getFinalStatesRequest().getSuggestionIds() != null) {
                for (int i = 0; i < finalSuggestions.length; i++) {
                    if (suggestionsSyncRequest.getFinalStatesRequest().getSuggestionIds().get(i) != null) {
                        finalSuggestions[i] = suggestionsSyncRequest.getFinalStatesRequest().getSuggestionIds().get(i).toString();
                    }
                }
            }
        }
        // The whole sync request is posted as the body, so the server gets the same lists the ids
        // were taken from.
        RemoteRequest.create(RemoteCalls.GET_REWARDED_SUGGESTIONS_URL, suggestionsSyncRequest, RemoteFunction.RequestMode.POST_JSON, hasFinalState ? 1 : 2, doneSuggestions, finalSuggestions).execute(context);
    }

    public static void getRequest(Context context, String url) {
        RemoteRequest.create(url, null, RemoteFunction.RequestMode.GET, 0, null, null).execute(context);
    }

    /**
     * Hands the wrapped request to RequestQueue; the send and any state removal happen later, not
     * within this call.
     */
    public void execute(Context context) {
        RequestQueue.getInstance(context).enqueue(context, request);
    }
}
