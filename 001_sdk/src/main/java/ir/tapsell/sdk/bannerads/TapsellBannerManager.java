package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.tapsell.sdk.logger.ExceptionUtils;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.remotemodels.SuggestionListBannerResponseModel;
import ir.tapsell.sdk.network.remotemodels.submodels.BannerAdSuggestion;
import ir.tapsell.sdk.network.requestmodels.RequestBannerAdSuggestionJsonParams;
import ir.tapsell.sdk.network.requestmodels.UserExtraInfo;

/**
 * Requests a standard banner for a zone and fills the TapsellBannerView with it. A click on the
 * banner opens its target outside the app.
 */
public class TapsellBannerManager {

    public static void loadBanner(final Context context, final TapsellBannerView bannerView, final String zoneId, int bannerType) {
        RequestBannerAdSuggestionJsonParams params = new RequestBannerAdSuggestionJsonParams(zoneId, bannerType);
        params.setUserExtraInfo(UserExtraInfo.getInstance(context));
        WebServices.getBannerSuggestions(context, params, new WebServices.Callback<SuggestionListBannerResponseModel>() {
            @Override
            public void onSuccess(SuggestionListBannerResponseModel result) {
                if (result == null || result.getSuggestions() == null || result.getSuggestions().isEmpty()
                        || result.getSuggestions().get(0).getCreative() == null) {
                    bannerView.onNoAdAvailable();
                    return;
                }
                fill(context, bannerView, result.getSuggestions().get(0));
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                bannerView.onError(error == null ? "Banner request failed: " + statusCode : error.getMessage());
            }

            @Override
            public void onNoNetwork() {
                bannerView.onNoNetwork();
            }
        });
    }

    private static void fill(final Context context, final TapsellBannerView bannerView, final BannerAdSuggestion banner) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bannerView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Throwable t) {
                            ExceptionUtils.sendStackTraceToLog(t);
                        }
                        return true;
                    }
                });
                bannerView.loadDataWithBaseURL(banner.getCreative().getCallToActionUrl(), banner.getCreative().getHtmlContent(), "text/html", "UTF-8", null);
                bannerView.onRequestFilled();
            }
        });
    }
}
