package ir.tapsell.sdk.network.remote;

import android.content.Context;

import ir.tapsell.sdk.network.queue.PendingRequest;
import ir.tapsell.sdk.network.queue.RequestQueue;
import ir.tapsell.sdk.network.requestmodels.SdkDeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a PendingRequest so that sending goes through the RequestQueue rather than straight to the
 * network.
 */
public class RemoteRequest {

    private PendingRequest request;

    /**
     * requestType is stored as the pending request's timeout value. tags may be null.
     */
    public static RemoteRequest create(String url, Object body, RemoteFunction.RequestMode mode,
                                       int requestType, String[] tags) {
        RemoteRequest remoteRequest = new RemoteRequest();
        remoteRequest.request = new PendingRequest();
        remoteRequest.request.setUrl(url);
        remoteRequest.request.setBody(body);
        remoteRequest.request.setMode(mode);
        remoteRequest.request.setTimeout(requestType);
        remoteRequest.request.setTags(tags);
        return remoteRequest;
    }

    /**
     * Posts {"newState": newState} to the status URL for requestId.
     */
    public static void sendStateUpdate(Context context, String requestId, int newState) {
        Map<String, Integer> body = new HashMap<>();
        body.put("newState", newState);
        RemoteRequest.create(RemoteApi.getStatusUrl(requestId), body, RemoteFunction.RequestMode.POST_JSON,
                0, null)
                .execute(context);
    }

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
     * Only enqueues the request; the result is not returned to the caller.
     */
    public void execute(Context context) {
        RequestQueue.getInstance(context).enqueue(context, request);
    }

}
