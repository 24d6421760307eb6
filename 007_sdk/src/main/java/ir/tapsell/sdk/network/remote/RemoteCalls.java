/*
 * Builds endpoint URLs and sends ad-network calls through RemoteFunction, turning raw status codes
 * and bodies into typed results for a ResponseCallback. Each public fetch or send method picks a
 * path, request mode and response class and passes them to sendRequest. sendRequest wraps the
 * caller's callback in a RemoteCallback that handles a 401 retry, the status-range check and Gson
 * parsing. send dispatches queued requests by action number: actions 1 and 2 remove recorded
 * device states once the server accepts them or answers 500, and any other action goes through
 * with no callback.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;

import com.google.gson.Gson;

import ir.tapsell.sdk.DeviceIdentifiers;
import ir.tapsell.sdk.crash.CrashReporter;
import ir.tapsell.sdk.network.queue.QueuedRequest;
import ir.tapsell.sdk.network.remotemodels.CachingValidityResponseModel;
import ir.tapsell.sdk.network.responsemodels.BannerListResponse;
import ir.tapsell.sdk.network.responsemodels.NativeBannerResponse;
import ir.tapsell.sdk.network.responsemodels.NativeVideoResponse;
import ir.tapsell.sdk.network.responsemodels.SuggestionListResponse;
import ir.tapsell.sdk.network.responsemodels.SuggestionRewardResponse;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.HashMap;
import java.util.Map;

public class RemoteCalls {

    /**
     * Every URL built in this class starts with this base; the fetch methods append fixed paths
     * and the builders below insert an id segment.
     */
    private static final String API_PATH = "https://api.vendor.example/v2/";

    /**
     * Target of the reward sync that RemoteRequest.requestRewardSuggestions queues with action 1
     * or 2, which send dispatches below.
     */
    static final String GET_REWARDED_SUGGESTIONS_URL = API_PATH + "suggestions/get-reward";

    /**
     * A code abc123 yields the base followed by suggestions/abc123/status/; the code goes in
     * unencoded, so a slash in it would add another path level.
     */
    static String buildStatusUrl(String suggestionCode) {
        return API_PATH + "suggestions/" + suggestionCode + "/status/";
    }

    /**
     * Places impressionId between the pre-roll and vast segments, so id 42 gives the base followed
     * by pre-roll/42/vast.
     */
    public static String buildPreRollVastUrl(String impressionId) {
        return API_PATH + "pre-roll" + "/" + impressionId + "/vast";
    }

    /**
     * Returns the result of RemoteFunction.request; a null request, checked first, or a null
     * context returns an error result before any network work.
     */
    public static RemoteResult send(final Context context, final QueuedRequest request) {
        if (request == null) {
            return RemoteResult.fromError(new NullPointerException("Null Request"));
        }
        if (context == null) {
            return RemoteResult.fromError(new NullPointerException("Null Context"));
        }
        // Action 1 carries both device states and local states to remove; RemoteRequest uses it
        // for a reward sync that includes final states.
        if (request.getRequestAction() == 1) {
            ResponseCallback<SuggestionRewardResponse> responseCallback = new ResponseCallback<SuggestionRewardResponse>() {
                @Override
                public void onSuccess(SuggestionRewardResponse model) {
                    // States are removed only after the server accepts the request, so a failure
                    // with any code other than 500 leaves them stored.
                    DeviceIdentifiers.getInstance().removeStates(context, request.getStates());
                    DeviceIdentifiers.getInstance().removeLocalStates(context, request.getLocalStates());
                }

                @Override
                public void onError(int stateCode, Throwable t) {
                    // A 500 gets the same cleanup as success, so the states are dropped there too,
                    // and the error is still reported.
                    if (stateCode == 500) {
                        DeviceIdentifiers.getInstance().removeStates(context, request.getStates());
                        DeviceIdentifiers.getInstance().removeLocalStates(context, request.getLocalStates());
                    }
                    CrashReporter.report(t);
                }

                @Override
                public void onFinish() {

                }
            };
            // isBackground is true here, so a 401 gets no token reset and no retry inside
            // sendRequest.
            return sendRequest(context, request.getUrl(), request.getParams(), request.getData(), request.getRequestMode(), SuggestionRewardResponse.class, responseCallback, true, request.shouldCache());
        } else if (request.getRequestAction() == 2) {
            // Action 2 is the sync without final states, so only the done-suggestion states are
            // removed; its local states are null in that case.
            ResponseCallback<SuggestionRewardResponse> responseCallback = new ResponseCallback<SuggestionRewardResponse>() {
                @Override
                public void onSuccess(SuggestionRewardResponse model) {
                    DeviceIdentifiers.getInstance().removeStates(context, request.getStates());
                }

                @Override
                public void onError(int stateCode, Throwable t) {
                    if (stateCode == 500) {
                        DeviceIdentifiers.getInstance().removeStates(context, request.getStates());
                    }
                    CrashReporter.report(t);
                }

                @Override
                public void onFinish() {

                }
            };
            return sendRequest(context, request.getUrl(), request.getParams(), request.getData(), request.getRequestMode(), SuggestionRewardResponse.class, responseCallback, true, request.shouldCache());
        } else {
            // Any other action, such as the 0 used for status updates and crash reports, is sent
            // with no callback, so the returned result is its only outcome.
            return RemoteFunction.getInstance().request(context, request.getUrl(), request.getParams(), request.getData(), request.getRequestMode(), null, true, request.shouldCache());
        }
    }

    /**
     * Wraps the caller's callback. A 401 triggers one retry. A reply outside 200 to 399 goes to
     * onError with its status and body; otherwise the body is converted to responseType before
     * delivery.
     */
    private static <T> RemoteResult sendRequest(final Context context, final String relativeUrl, final Map<String, String> params, final Object body, final RemoteFunction.RequestMode requestMode,
                                     final Class<T> responseType, final ResponseCallback<T> callback, final boolean isBackground, final boolean shouldCache) {

        // Created per call so it can close over every argument needed to resend the same request
        // after a 401.
        RemoteCallback retryCallback = new RemoteCallback() {
            @Override
            public void onResponse(int statusCode, String responseBody) {
                // Only foreground calls retry: the stored token is cleared and the request is sent
                // again once with no callback, and its status and body replace the originals
                // before the checks below; a null result keeps the 401.
                if (statusCode == 401 && !isBackground) { // unauthorized
                    RemoteFunction.getInstance().clearToken(context);

                    // send the request again
                    RemoteResult response = RemoteFunction.getInstance().request(context, relativeUrl, params, body, requestMode, null, true, true);
                    if (response != null) {
                        responseBody = response.getBody();
                        statusCode = response.getStatusCode();
                    }
                }

                // With no callback the reply is dropped. A status below 200 or from 400 up goes to
                // onError with the body as the message, so a 404 reaches onError(404,
                // Throwable(body)).
                if (callback != null)
                    if (statusCode < 200 || statusCode >= 400) {
                        callback.onError(statusCode, new Throwable(responseBody));
                    } else if (responseType == String.class) {
                        try {

                            callback.onSuccess((T) responseBody);
                        } catch (Throwable e) {
                            callback.onError(statusCode, e);
                        }
                    } else {
                        try {
                            // Both a parse failure and an exception thrown by onSuccess itself are
                            // caught and reported to onError with the original success status.
                            Gson gson = GsonHelper.getCustomGson();
                            T response = gson.fromJson(responseBody, responseType);
                            callback.onSuccess(response);
                        } catch (Throwable e) {
                            callback.onError(statusCode, e);
                        }
                    }
            }

            @Override
            public void onError(final Integer stateCode, Throwable e) {
                if (callback != null) {
                    // A null state code, for failures that carry no HTTP status, is passed on as
                    // 0.
                    callback.onError((stateCode == null ? 0 : stateCode), e);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };

        // The result matters to send; the public methods below discard it and depend on the
        // callback.
        return RemoteFunction.getInstance().request(context, relativeUrl, params, body, requestMode, retryCallback, isBackground, shouldCache);
    }


    /**
     * This and the next three fetch methods post body as JSON as foreground calls with shouldCache
     * true, differing only in path and the class the reply is parsed into.
     */
    public static void fetchSuggestions(Context context, ResponseCallback<SuggestionListResponse> callback, final Object body) {
        sendRequest(context, API_PATH + "suggestions/", null, body, RemoteFunction.RequestMode.POST_JSON, SuggestionListResponse.class, callback, false, true);
    }

    public static void fetchNativeVideo(Context context, ResponseCallback<NativeVideoResponse> callback, final Object body) {
        sendRequest(context, API_PATH + "native/video", null, body, RemoteFunction.RequestMode.POST_JSON, NativeVideoResponse.class, callback, false, true);
    }

    public static void fetchNativeBanner(Context context, ResponseCallback<NativeBannerResponse> callback, final Object body) {
        sendRequest(context, API_PATH + "native/banner", null, body, RemoteFunction.RequestMode.POST_JSON, NativeBannerResponse.class, callback, false, true);
    }

    public static void fetchBanners(Context context, ResponseCallback<BannerListResponse> callback, final Object body) {
        sendRequest(context, API_PATH + "banners", null, body, RemoteFunction.RequestMode.POST_JSON, BannerListResponse.class, callback, false, true);
    }

    /**
     * The callback receives the raw reply string without any parsing.
     */
    public static void sendTrackerDone(Context context, ResponseCallback<String> callback, final Object body) {
        sendRequest(context, API_PATH + "suggestions/tracker/done/", null, body, RemoteFunction.RequestMode.POST_JSON, String.class, callback, false, true);
    }


    /**
     * No callback and no caching, and the returned result is discarded, so the outcome is not seen
     * by the caller.
     */
    public static void sendCrashReport(Context context, final Object body) {
        sendRequest(context, API_PATH + "common/send-crash", null, body, RemoteFunction.RequestMode.POST_JSON, String.class, null, false, false);
    }

    /**
     * url is used exactly as given rather than appended to the base, and the reply is ignored.
     */
    public static void getRequest(Context context, String url) {
        sendRequest(context, url, null, null, RemoteFunction.RequestMode.GET, String.class, null, false, false);
    }

    /**
     * onError receives 0 when the failure has no status; onFinish is forwarded from the wrapper
     * whenever RemoteFunction calls it.
     */
    public interface ResponseCallback<T> {

        void onSuccess(T model);

        void onError(int stateCode, Throwable t);

        void onFinish();
    }

    /**
     * Sends a GET with query parameters: 3 active and 2 prepared ads give doneCount=3 and
     * doingCount=2, and zoneId is left out when it is null.
     */
    public static void fetchCachingStrategy(Context context, String zoneId, int activeAdCount, int prepareAdCount, ResponseCallback<CachingValidityResponseModel> callback) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("doneCount", String.valueOf(activeAdCount));
        queryParams.put("doingCount", String.valueOf(prepareAdCount));
        if (zoneId != null) {
            queryParams.put("zoneId", zoneId);
        }
        sendRequest(context, API_PATH + "strategies/caching", queryParams, null, RemoteFunction.RequestMode.GET, CachingValidityResponseModel.class, callback, false, true);
    }

}
