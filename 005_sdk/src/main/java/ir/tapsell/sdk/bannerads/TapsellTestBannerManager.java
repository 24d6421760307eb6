/*
 * Loads a fixed test banner page into the caller's WebView and, when that page finishes loading,
 * calls its JavaScript initialize function with device data and a banner request, both serialized
 * to JSON. Both strings are built once, before loading, and captured by the anonymous
 * WebViewClient, which compares each finished URL with the test URL so only that page gets the
 * call. A WebChromeClient writes alert, confirm, prompt, beforeunload, timeout and console
 * messages to the Android log.
 */
package ir.tapsell.sdk.bannerads;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.network.remote.d;
import ir.tapsell.sdk.network.requestmodels.UserExtraInfo;
import ir.tapsell.sdk.network.requestmodels.c;
import ir.tapsell.sdk.network.requestmodels.f;
import ir.tapsell.sdk.utils.GsonHelper;
import ir.tapsell.sdk.utils.WebViewDefaultInterface;

public class TapsellTestBannerManager implements NoProguard {
    public static void loadBanner(Activity activity, final WebView webview, final String zoneId, final int bannerSize) {
        final String testBannerUrl = "https://play.adnetwork.example/banner-test/standard-banner.html";
        final String initializeMethodName = "initialize";

        // The device JSON is later placed unquoted as a script argument, while the request JSON is
        // wrapped in single quotes and passed as a string.
        final String device = GsonHelper.getCustomGson().toJson(d.a(activity));
        f bannerRequest = new f(zoneId, bannerSize);
        // Both extra parts must be attached before the request is serialized below, or they will
        // not appear in the JSON sent to the page.
        bannerRequest.a(new c());
        bannerRequest.a(UserExtraInfo.getInstance(activity));
        final String bannerRequestString = GsonHelper.getCustomGson().toJson(bannerRequest);

        webview.loadUrl(testBannerUrl);
        webview.getSettings().setJavaScriptEnabled(true);
        WebViewDefaultInterface webViewDefaultInterface = new WebViewDefaultInterface(activity);
        webview.addJavascriptInterface(webViewDefaultInterface, "JSInterface");
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.LogError("onPageFinished: " + url);
                // Any other page that finishes loading, such as a different URL, is ignored, so
                // initialize runs only for the test page.
                if (testBannerUrl.equalsIgnoreCase(url)) {
                    // evaluateJavascript exists only from KitKat (API 19); older versions run the
                    // same call by loading a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // With device {"a":1} and request {"b":2}, this builds
                        // initialize({"a":1},'{"b":2}');.
                        String jsCode = initializeMethodName + "(" + device + ",'" + bannerRequestString + "');";
                        Logger.LogError(jsCode);
                        webview.evaluateJavascript(jsCode, null);
                    } else {
                        String jsCode = "javascript:" + initializeMethodName + "(" + device + ",'" + bannerRequestString + "');";
                        Logger.LogError(jsCode);
                        webview.loadUrl(jsCode);
                    }
                }


                super.onPageFinished(view, url);
            }

        });
        // Passing true also clears the disk cache, not just the in-memory cache.
        webview.clearCache(true);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("WebView", "ERROR js alert:" + message);
                return super.onJsAlert(view, url, message, result);
            }

            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.e("WebView", cm.message());
                // Returning true marks the message as handled after logging it here.
                return true;
            }


            @Override
            public boolean onJsTimeout() {
                Log.e("WebView", "ERROR js timeout");
                return super.onJsTimeout();
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.e("WebView", "ERROR js alert:" + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.e("WebView", "ERROR js alert:" + message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                Log.e("WebView", "ERROR js alert:" + message);
                return super.onJsBeforeUnload(view, url, message, result);
            }


        });

    }
}
