package ir.tapsell.sdk.nativeads;

import android.content.Context;

import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.remotemodels.SuggestionListNativeBannerResponseModel;
import ir.tapsell.sdk.network.remotemodels.SuggestionListNativeVideoResponseModel;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;
import ir.tapsell.sdk.network.requestmodels.BannerSuggestionsListRequest;
import ir.tapsell.sdk.network.requestmodels.UserExtraInfo;
import ir.tapsell.sdk.network.requestmodels.VideoSuggestionsListRequest;

/**
 * Requests native ads for a zone and hands the answer's first suggestion to the listener, one ad
 * per request. The host's bridge reports the states of what it shows.
 */
public class TapsellNativeManager {

    private TapsellNativeManager() {
    }

    public static void getNativeBannerAd(Context context, String zoneId, final TapsellNativeBannerAdListener listener) {
        BannerSuggestionsListRequest request = new BannerSuggestionsListRequest();
        request.setZoneId(zoneId);
        request.setUserExtraInfo(UserExtraInfo.getInstance(context));
        WebServices.getNativeBannerSuggestions(context, request, new WebServices.Callback<SuggestionListNativeBannerResponseModel>() {
            @Override
            public void onSuccess(SuggestionListNativeBannerResponseModel result) {
                if (result == null || result.getSuggestions() == null || result.getSuggestions().isEmpty()) {
                    listener.onNoAdAvailable();
                    return;
                }
                listener.onAdAvailable(result.getSuggestions().get(0));
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                listener.onError(failure(statusCode, error));
            }

            @Override
            public void onNoNetwork() {
                listener.onNoNetwork();
            }
        });
    }

    public static void getNativeVideoAd(Context context, String zoneId, final TapsellNativeVideoAdRequestListener listener) {
        VideoSuggestionsListRequest request = new VideoSuggestionsListRequest();
        request.setZoneId(zoneId);
        request.setUserExtraInfo(UserExtraInfo.getInstance(context));
        WebServices.getNativeVideoSuggestions(context, request, new WebServices.Callback<SuggestionListNativeVideoResponseModel>() {
            @Override
            public void onSuccess(SuggestionListNativeVideoResponseModel result) {
                if (result == null || result.getSuggestions() == null || result.getSuggestions().isEmpty()) {
                    listener.onNoAdAvailable();
                    return;
                }
                listener.onAdAvailable(result.getSuggestions().get(0));
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                listener.onError(failure(statusCode, error));
            }

            @Override
            public void onNoNetwork() {
                listener.onNoNetwork();
            }
        });
    }

    /**
     * The same request for a 3-method listener: no ad closes it, an error or no network fails it.
     */
    public static void getNativeVideoAd(Context context, String zoneId, final SuggestionListener listener) {
        getNativeVideoAd(context, zoneId, new TapsellNativeVideoAdRequestListener() {
            @Override
            public void onAdAvailable(NativeVideoAdSuggestion adSuggestion) {
                listener.onSuggestionReady(adSuggestion);
            }

            @Override
            public void onError(String error) {
                listener.onFailure(error);
            }

            @Override
            public void onNoAdAvailable() {
                listener.onClose();
            }

            @Override
            public void onNoNetwork() {
                listener.onNoNetwork();
            }
        });
    }

    private static String failure(int statusCode, Throwable error) {
        return "Native ad request failed (" + statusCode + "): " + (error == null ? "" : error.getMessage());
    }
}
