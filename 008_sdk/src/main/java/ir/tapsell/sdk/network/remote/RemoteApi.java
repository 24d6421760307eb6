/*
 * Builds the SDK's HTTPS calls to the ad network API and turns raw replies into typed results for
 * callers. Public helpers pick an endpoint, body and request mode, then hand off to sendRequest,
 * which wraps the caller's RemoteCallback in a ResponseListener and passes everything to the
 * RemoteFunction singleton. That listener retries once after a token refresh on 401, treats codes
 * 200 to 399 as success, and reports anything else as an error. Queued PendingRequest objects are
 * replayed through request, which dispatches on the request's numeric type.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;

import ir.tapsell.sdk.logging.ErrorLogger;
import ir.tapsell.sdk.network.model.AdResponse;
import ir.tapsell.sdk.network.model.CachingStrategy;
import ir.tapsell.sdk.network.model.ErrorResponse;
import ir.tapsell.sdk.network.model.NativeBannerResponse;
import ir.tapsell.sdk.network.model.NativeVideoResponse;
import ir.tapsell.sdk.network.model.SdkConfigurationResponseModel;
import ir.tapsell.sdk.network.model.SuggestionsResponse;
import ir.tapsell.sdk.network.queue.PendingRequest;
import ir.tapsell.sdk.network.requestmodels.ZoneStateUpdate;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.HashMap;
import java.util.Map;

public class RemoteApi {

    /**
     * Typed result hook for one call; sendRequest's listener forwards its own onFinish here and
     * converts successes or failures into one of the other two methods.
     */
    public interface RemoteCallback<T> {
        void onSuccess(T response);

        void onError(int errorCode, Throwable throwable);

        void onFinish();
    }

    static String getStatusUrl(String requestId) {
        return "https://api.adnetwork.example/v2/suggestions/" + requestId + "/status/";
    }

    /**
     * Produces url?k1=v1&k2=v2 by adding a trailing ampersand after each pair and cutting the last
     * character. For example {"secretKey":"abc"} becomes ".../config?secretKey=abc". An empty map
     * cuts the "?" itself, so the url comes back unchanged. Pair order follows HashMap iteration,
     * not insertion.
     */
    static String appendQuery(String url, HashMap<String, String> query) {
        String newUrl = url + "?";
        for (Map.Entry<String, String> queryItem : query.entrySet())
            newUrl += queryItem.getKey() + "=" + queryItem.getValue() + "&";
        return newUrl.substring(0, newUrl.length() - 1);
    }

    public static String getVastUrl(String zoneId) {
        return "https://api.adnetwork.example/v2/pre-roll/" + zoneId + "/vast";
    }

    /**
     * Replays a queued request and returns RemoteFunction's Response. Null arguments return an
     * error Response without sending anything.
     */
    public static Response request(final Context context, PendingRequest pendingRequest) {
        if (pendingRequest == null) {
            return Response.error(new NullPointerException("Null Request"));
        }
        if (context == null) {
            return Response.error(new NullPointerException("Null Context"));
        }
        switch (pendingRequest.getType()) {
            // Types 1 and 2 both decode the body as AdResponse. They ignore success and only log
            // failures. They pass true as skipTokenRefresh, so a 401 here is reported and not
            // refreshed and retried.
            case 1: {
                return sendRequest(context, pendingRequest.getUrl(), pendingRequest.getParams(),
                        pendingRequest.getBody(), pendingRequest.getMode(), AdResponse.class,
                        new RemoteCallback<AdResponse>() {
                            @Override
                            public void onSuccess(AdResponse response) {

                            }

                            @Override
                            public void onError(int errorCode, Throwable throwable) {
                                ErrorLogger.log(throwable);
                            }

                            @Override
                            public void onFinish() {

                            }
                        }, true, pendingRequest.isRetryable());
            }
            case 2: {
                return sendRequest(context, pendingRequest.getUrl(), pendingRequest.getParams(),
                        pendingRequest.getBody(), pendingRequest.getMode(), AdResponse.class,
                        new RemoteCallback<AdResponse>() {
                            @Override
                            public void onSuccess(AdResponse response) {

                            }

                            @Override
                            public void onError(int errorCode, Throwable throwable) {
                                ErrorLogger.log(throwable);
                            }

                            @Override
                            public void onFinish() {

                            }
                        }, true, pendingRequest.isRetryable());
            }
            // Any other type skips response parsing and goes straight to RemoteFunction with no
            // listener.
            default: {
                return RemoteFunction.getInstance().send(context, pendingRequest.getUrl(),
                        pendingRequest.getParams(), pendingRequest.getBody(),
                        pendingRequest.getMode(), null, true,
                        pendingRequest.isRetryable());
            }
        }
    }

    /**
     * Returns whatever RemoteFunction.send returns. The public helpers below discard it, but
     * request hands it back to the queue. The map argument is forwarded as-is in the headers
     * position.
     */
    private static <T> Response sendRequest(final Context context, final String url,
                                            final Map<String, String> headers,
                                            final Object body,
                                            final RemoteFunction.RequestMode mode,
                                            final Class<T> responseClass,
                                            final RemoteCallback<T> callback,
                                            final boolean skipTokenRefresh,
                                            boolean withAuthorization) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(int statusCode, String response) {
                // On 401, refreshes the token and resends synchronously through the nine-argument
                // send with no listener. The retried body and code then replace the originals and
                // flow through the checks below. A retry with a null code becomes -1, which lands
                // in the error branch.
                if (statusCode == 401 && !skipTokenRefresh) {
                    RemoteFunction.getInstance().refreshToken(context);
                    Response retryResponse = RemoteFunction.getInstance().send(
                            context, url, headers, body, mode,
                            null, true, true, true);
                    if (retryResponse != null) {
                        response = retryResponse.getBody();
                        if (retryResponse.getCode() != null) {
                            statusCode = retryResponse.getCode();
                        } else {
                            statusCode = -1;
                        }
                    }
                }
                if (statusCode >= 200 && statusCode < 400) {
                    //200 to 399 : Response OK
                    if (callback != null) {
                        // For String results the raw body is the result, so no JSON parsing
                        // happens.
                        if (responseClass == String.class) {
                            try {
                                callback.onSuccess((T) response);
                            } catch (Throwable e) {
                                callback.onError(statusCode, e);
                            }
                        } else {
                            try {
                                // Any parse failure, including a body that does not match
                                // responseClass, is reported through onError with the otherwise
                                // successful status code.
                                T r = GsonHelper.getCustomGson().fromJson(response, (Class<T>) responseClass);
                                callback.onSuccess(r);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                callback.onError(statusCode, e);
                            }
                        }
                    }
                } else {
                    //Otherwise : Response Not OK
                    ErrorResponse errorResponse = null;
                    try {
                        errorResponse = GsonHelper.getCustomGson().
                                fromJson(response, ErrorResponse.class);
                    } catch (Throwable e) {
                        // A body that is not JSON, such as an HTML error page, has no message.
                    }
                    if (callback != null) {
                        // When the body has no usable message, the raw body text becomes the
                        // Throwable's message.
                        if (errorResponse == null || errorResponse.getMessage() == null
                                || errorResponse.getMessage().isEmpty()) {
                            callback.onError(statusCode, new Throwable(response));
                        } else {
                            // The parsed message may itself hold embedded JSON, so extractMessage
                            // pulls out its inner "message" value.
                            callback.onError(statusCode, new Throwable(extractMessage(
                                    errorResponse.getMessage())));
                        }
                    }
                }

            }

            @Override
            public void onError(Integer errorCode, Throwable throwable) {
                if (callback != null) {
                    // A missing transport error code reaches callers as 0.
                    callback.onError(errorCode == null ? 0 : errorCode, throwable);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        return RemoteFunction.getInstance().send(context, url, headers, body, mode,
                responseListener, skipTokenRefresh, withAuthorization);
    }

    /**
     * Returns the text between the first "message":" and the next quote. For example
     * {"message":"Bad key"} yields "Bad key". Without that marker, indexing [1] throws, and the
     * input is returned unchanged.
     */
    private static String extractMessage(String response) {
        try {
            return response.split("\"message\":\"")[1].split("\"")[0];
        } catch (Exception e) {
            return response;
        }
    }


    /**
     * Like the other typed getters, this passes false as skipTokenRefresh, so a 401 triggers one
     * refresh-and-retry before the callback sees the outcome.
     */
    public static void getSuggestions(final Context context, final Object body,
                                      final RemoteCallback<SuggestionsResponse> callback) {
        sendRequest(context, "https://api.adnetwork.example/v2/suggestions/", null, body,
                RemoteFunction.RequestMode.POST_JSON, SuggestionsResponse.class, callback, false, true);
    }

    public static void getNativeVideo(final Context context, final Object body,
                                      final RemoteCallback<NativeVideoResponse> callback) {
        sendRequest(context, "https://api.adnetwork.example/v2/native/video", null, body,
                RemoteFunction.RequestMode.POST_JSON, NativeVideoResponse.class, callback, false, true);
    }

    public static void getNativeBanner(final Context context, final Object body,
                                       final RemoteCallback<NativeBannerResponse> callback) {
        sendRequest(context, "https://api.adnetwork.example/v2/native/banner", null, body,
                RemoteFunction.RequestMode.POST_JSON, NativeBannerResponse.class, callback, false, true);
    }

    public static void markTrackerDone(final Context context, final Object body,
                                       final RemoteCallback<String> callback) {
        sendRequest(context, "https://api.adnetwork.example/v2/suggestions/tracker/done/", null, body,
                RemoteFunction.RequestMode.POST_JSON, String.class, callback, false, true);
    }

    /**
     * Differs from the neighbouring POST calls by passing false as the last argument, named
     * withAuthorization.
     */
    public static void sendCrash(final Context context, final Object body,
                                 final RemoteCallback<String> callback) {
        sendRequest(context, "https://api.adnetwork.example/v2/common/send-crash", null, body,
                RemoteFunction.RequestMode.POST_JSON, String.class, callback, false, false);
    }

    /**
     * No callback is given, so the response is discarded.
     */
    public static void fetch(final Context context, final String url) {
        // With a null callback, every listener branch skips its callback, so only the network side
        // effects remain.
        sendRequest(context, url, null, null,
                RemoteFunction.RequestMode.GET, String.class, null, false, false);
    }

    /**
     * Precondition: zoneStateUpdate and its request id must be non-null, because toString is
     * called on the id before sending. The whole object is the POST body.
     */
    public static void sendStateUpdate(final Context context, ZoneStateUpdate zoneStateUpdate,
                                       final RemoteCallback<String> callback) {
        sendRequest(context, getStatusUrl(zoneStateUpdate.getRequestId().toString()), null, zoneStateUpdate,
                RemoteFunction.RequestMode.POST_JSON, String.class, callback, false, true);
    }

    public static void getCachingStrategy(final Context context, final String zoneId,
                                          int doneCount, int doingCount,
                                          final RemoteCallback<CachingStrategy> callback) {
        // These GET parameters travel in the map argument instead of the url string. zoneId is
        // left out entirely when null, rather than sent empty.
        Map<String, String> query = new HashMap<>();
        query.put("doneCount", String.valueOf(doneCount));
        query.put("doingCount", String.valueOf(doingCount));
        if (zoneId != null)
            query.put("zoneId", zoneId);
        sendRequest(context, "https://api.adnetwork.example/v2/strategies/caching", query, null,
                RemoteFunction.RequestMode.GET, CachingStrategy.class, callback, false, true);
    }

    public static void getSdkConfig(final Context context, String developerKey,
                                    RemoteCallback<SdkConfigurationResponseModel> callback) {
        HashMap<String, String> query = new HashMap<>();
        // Unlike getCachingStrategy, this key is built directly into the url through appendQuery.
        // The map argument to sendRequest stays null.
        query.put("secretKey", developerKey);
        String URLAddress = "https://api.adnetwork.example/v2/sdks/config";
        URLAddress = appendQuery(URLAddress, query);
        sendRequest(context, URLAddress, null, null, RemoteFunction.RequestMode.GET,
                SdkConfigurationResponseModel.class, callback, false, true);
    }

    public static void getUserData(final Context context, final Object body,
                                   final RemoteCallback<String> callback) {
        sendRequest(context, "https://api.adnetwork.example/v2/user-data", null, body,
                RemoteFunction.RequestMode.POST_JSON, String.class, callback, false, true);
    }
}
