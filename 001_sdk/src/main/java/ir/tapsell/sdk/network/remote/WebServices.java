/*
 * Holds the ad server's endpoint URLs and sends requests to them through RemoteFunction. Each
 * public call passes a URL, request mode and expected result class to callWebService.
 * callWebService wraps the typed Callback in a RemoteCallback that handles an expired token, error
 * statuses and Gson parsing, then hands both to enqueueSimpleRequest. callCachedRequest replays
 * items from the request queue in blocking mode. Only reward items get a callback there, and it
 * just logs failures.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;

import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.network.remotemodels.CachingValidityResponseModel;
import ir.tapsell.sdk.network.remotemodels.RewardResponseModel;
import ir.tapsell.sdk.network.remotemodels.SuggestionListBannerResponseModel;
import ir.tapsell.sdk.network.remotemodels.SuggestionListDirectResponseModel;
import ir.tapsell.sdk.network.remotemodels.SuggestionListNativeBannerResponseModel;
import ir.tapsell.sdk.network.remotemodels.SuggestionListNativeVideoResponseModel;
import ir.tapsell.sdk.network.remotemodels.submodels.S2SVerificationModel;
import ir.tapsell.sdk.network.requestmodels.S2SRequestJsonParams;
import ir.tapsell.sdk.network.requestqueue.CachedRequestItem;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebServices {
    /**
     * The root is read once, when the class loads, from the "tapsell.server.root" system property,
     * with a built-in default. The other URLs are concatenated at that time too, so setting the
     * property later has no effect.
     */
    static final String siteRootUrl = System.getProperty("tapsell.server.root", "https://api.adnetwork.example/v2");
    private static final String getSuggestionsUrl = siteRootUrl + "/suggestions/";
    static final String suggestionsValidationUrl = siteRootUrl + "/suggestions/validate-suggestion";
    private static final String trackerReportUrl = siteRootUrl + "/suggestions/tracker/done/";
    private static final String crashReportUrl = siteRootUrl + "/common/send-crash";
    static final String tokenUrl = siteRootUrl + "/token/";
    private static final String cachingStrategiesUrl = siteRootUrl + "/strategies/caching";
    private static final String getNativeVideoSuggestionsUrl = siteRootUrl + "/native/video";
    private static final String getNativeBannerSuggestionsUrl = siteRootUrl + "/native/banner";
    private static final String getBannerSuggestionsUrl = siteRootUrl + "/banners";

    /**
     * Example: id "abc" gives root + "/suggestions/abc/status/".
     */
    static String getSuggestionSelectionUrl(String id) {
        return siteRootUrl + "/suggestions/" + id + "/status/";
    }

    public static String getVastUrl(String zoneId) {
        return siteRootUrl + "/pre-roll/" + zoneId + "/vast";
    }

    private WebServices() {

    }

    /**
     * Null request or context returns an ExceptionResult instead of throwing. Both reward callback
     * types send with blockThread true and a callback that only logs failures. Every other type
     * goes straight to enqueueSimpleRequest with no callback. Custom headers follow the item's own
     * flag.
     */
    public static RemoteResultItem callCachedRequest(Context context, CachedRequestItem request) {
        if (request == null) {
            return RemoteResultItem.ExceptionResult(new NullPointerException("Null Request"));
        } else if (context == null) {
            return RemoteResultItem.ExceptionResult(new NullPointerException("Null Context"));
        } else if (request.getCallbackType() == CachedRequestItem.CALLBACK_REWARD_RESPONSE) {
            Callback<RewardResponseModel> logCallback = new Callback<RewardResponseModel>() {
                @Override
                public void onSuccess(RewardResponseModel result) {

                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    ExceptionUtils.sendStackTraceToLog(error);
                }

                @Override
                public void onNoNetwork() {

                }
            };
            return callWebService(context, request.getUrl(), request.getInputs(), request.getJsonParams(), request.getRequestMode(), RewardResponseModel.class, logCallback, true, request.shouldIncludeCustomHeaders());
        } else if (request.getCallbackType() == CachedRequestItem.CALLBACK_REWARD_RESPONSE_NO_FINAL_STATE) {
            Callback<RewardResponseModel> logCallback = new Callback<RewardResponseModel>() {
                @Override
                public void onSuccess(RewardResponseModel result) {

                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    ExceptionUtils.sendStackTraceToLog(error);
                }

                @Override
                public void onNoNetwork() {

                }
            };
            return callWebService(context, request.getUrl(), request.getInputs(), request.getJsonParams(), request.getRequestMode(), RewardResponseModel.class, logCallback, true, request.shouldIncludeCustomHeaders());
        } else {
            return RemoteFunction.getInstance().enqueueSimpleRequest(context, request.getUrl(), request.getInputs(), request.getJsonParams(), request.getRequestMode(), null, true, request.shouldIncludeCustomHeaders());
        }
    }

    /**
     * Adapts the raw RemoteCallback to a typed Callback. An error status goes to onFailure. String
     * results are passed through as they are, and other types are parsed with the custom Gson into
     * clazz. Both a parse failure and an exception thrown from callback.onSuccess end up in
     * onFailure with the current status code.
     */
    private static <T> RemoteResultItem callWebService(final Context context, final String url, final Map<String, String> inputs, final Object jsonParams, final RemoteFunction.RequestMode requestMode, final Class<T> clazz, final Callback<T> callback, final boolean blockThread, final boolean includeCustomHeaders) {
        RemoteCallback remoteCallback = new RemoteCallback() {
            @Override
            public void onSuccess(int statusCode, String result) {

                // Only for non-blocking calls: gets a fresh token on the current thread and then
                // resends the request through the nine-argument enqueueSimpleRequest. The retry's
                // body and status replace the originals, and a missing status becomes -1. Because
                // -1 is below 400, the retry result is parsed as a success. If the retry returns
                // null, the original 401 body is kept and reaches onFailure. Blocking calls from
                // callCachedRequest skip this step.
                if (statusCode == RemoteFunction.HTTP_UNAUTHORIZED && !blockThread) {
                    //unauthorized: token has expired
                    RemoteFunction.getInstance().getTokenOnThisThread(context);
                    RemoteResultItem res = RemoteFunction.getInstance().enqueueSimpleRequest(context, url, inputs, jsonParams, requestMode, null, true, true, true);
                    if (res != null) {
                        result = res.getResponse();
                        if (res.getStatusCode() != null)
                            statusCode = res.getStatusCode();
                        else
                            statusCode = -1;
                    }
                }

                if (callback != null) {
                    // An error status (400 and up) goes to onFailure with its body as the message.
                    // The unchecked cast holds only because clazz is String here.
                    if (statusCode >= 400) {
                        callback.onFailure(statusCode, new Throwable(result));
                    } else if (clazz == String.class) {
                        try {
                            callback.onSuccess((T) result);
                        } catch (Throwable r) {
                            callback.onFailure(statusCode, r);
                        }
                    } else {
                        try {
                            T value = GsonHelper.getCustomGson().fromJson(result, clazz);
                            callback.onSuccess(value);
                        } catch (Throwable r) {
                            callback.onFailure(statusCode, r);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Integer statusCode, Throwable error) {
                if (callback != null) {
                    // A failure without a status code is reported as 0.
                    callback.onFailure(statusCode == null ? 0 : statusCode, error);
                }
            }

            @Override
            public void onNoNetwork() {
                if (callback != null) {
                    callback.onNoNetwork();
                }
            }
        };

        // The RemoteResultItem is returned, but every public method below discards it; only
        // callCachedRequest passes it on.
        return RemoteFunction.getInstance().enqueueSimpleRequest(context, url, inputs, jsonParams, requestMode, remoteCallback, blockThread, includeCustomHeaders);
    }


    /**
     * The suggestion fetchers all POST JSON without blocking and with custom headers. They differ
     * only in URL and in the response model the body is parsed into.
     */
    public static void getAllSuggestions(Context context, Object jsonParams, Callback<SuggestionListDirectResponseModel> callback) {
        callWebService(context, getSuggestionsUrl, null, jsonParams, RemoteFunction.RequestMode.POST_JSON, SuggestionListDirectResponseModel.class, callback, false, true);
    }


    public static void getNativeVideoSuggestions(Context context, Object jsonParams, Callback<SuggestionListNativeVideoResponseModel> callback) {
        callWebService(context, getNativeVideoSuggestionsUrl, null, jsonParams, RemoteFunction.RequestMode.POST_JSON, SuggestionListNativeVideoResponseModel.class, callback, false, true);
    }

    public static void getNativeBannerSuggestions(Context context, Object jsonParams, Callback<SuggestionListNativeBannerResponseModel> callback) {
        callWebService(context, getNativeBannerSuggestionsUrl, null, jsonParams, RemoteFunction.RequestMode.POST_JSON, SuggestionListNativeBannerResponseModel.class, callback, false, true);
    }

    public static void getBannerSuggestions(Context context, Object jsonParams, Callback<SuggestionListBannerResponseModel> callback) {
        callWebService(context, getBannerSuggestionsUrl, null, jsonParams, RemoteFunction.RequestMode.POST_JSON, SuggestionListBannerResponseModel.class, callback, false, true);
    }

    /**
     * The raw response body is handed to the callback as a String, without parsing.
     */
    public static void sendTrackerReport(Context context, Object jsonParam, Callback<String> callback) {
        callWebService(context, trackerReportUrl, null, jsonParam, RemoteFunction.RequestMode.POST_JSON, String.class, callback, false, true);
    }

    /**
     * With a null callback and no custom headers, the outcome is not observed.
     */
    public static void sendCrashReport(Context context, Object jsonParams) {
        callWebService(context, crashReportUrl, null, jsonParams, RemoteFunction.RequestMode.POST_JSON, String.class, null, false, false);
    }

    /**
     * Plain GET to any URL, without custom headers. Any result is dropped.
     */
    public static void callUrl(Context context, String url) {
        callWebService(context, url, null, null, RemoteFunction.RequestMode.GET, String.class, null, false, false);
    }

    /**
     * Sends the same {"newState": ...} body as TapsellRequestBuilder.queueSuggestionState, but
     * right away and with a callback rather than through the request queue.
     */
    public static void updateSuggestionState(Context context, UUID suggestionId, int newState, Callback<String> callback) {
        Map<String, Object> tempSuggState = new HashMap<>();
        tempSuggState.put("newState", newState);
        callWebService(context, getSuggestionSelectionUrl(suggestionId.toString()), null, tempSuggState, RemoteFunction.RequestMode.POST_JSON, String.class, callback, false, true);
    }



    /**
     * The counts are sent as string inputs with a GET, and zoneId is omitted from the inputs when
     * null.
     */
    public static void getCachingStrategy(Context context, String zoneId, int doneCount, int doingCount, Callback<CachingValidityResponseModel> callback) {
        Map<String, String> inputParams = new HashMap<>();
        inputParams.put("doneCount", String.valueOf(doneCount));
        inputParams.put("doingCount", String.valueOf(doingCount));
        if (zoneId != null) {
            inputParams.put("zoneId", zoneId);
        }
        callWebService(context, cachingStrategiesUrl, inputParams, null, RemoteFunction.RequestMode.GET, CachingValidityResponseModel.class, callback, false, true);
    }

    /**
     * Posts the verification parameters without the custom headers and parses the answer into
     * S2SVerificationModel.
     */
    public static void checkS2S(Context context, Callback<S2SVerificationModel> callback, S2SRequestJsonParams jsonParams) {
        callWebService(context, suggestionsValidationUrl, null, jsonParams, RemoteFunction.RequestMode.POST_JSON, S2SVerificationModel.class, callback, false, false);
    }


    /**
     * For calls made through callWebService, onFailure receives the HTTP status, or 0 when there
     * is none. onNoNetwork is reported on its own, apart from failures.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(int statusCode, Throwable error);

        void onNoNetwork();
    }

}
