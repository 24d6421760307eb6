/*
 * Hosts an ad page in an Android WebView and drives its script-side controller by injecting
 * JavaScript calls such as impression, start, pause and resume. The page-finished callback, show()
 * and startAd() each update flags on a shared AdState and then fire the controller calls that the
 * combined flags allow. The controller is started by whichever of page load or startAd() happens
 * second. A host must call initWebView() before configureWebView(), because every other method
 * quietly does nothing while the view is null. destroyWebView() tears the view down and clears the
 * field, so any later call is a no-op.
 */
package ir.tapsell.sdk.advertiser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ir.tapsell.sdk.advertiser.state.AdState;
import ir.tapsell.sdk.models.sdkErrorLogModels.SdkErrorTypeEnum;
import ir.tapsell.sdk.network.requests.ConfigFetcher;
import ir.tapsell.sdk.utils.WebViewDefaultInterface;

public class AdWebView {
    private WebViewDefaultInterface jsInterface = null;
    private WebView webView = null;
    /**
     * Loaded, shown, started, ready and full-screen flags live here so they can be saved and
     * restored through a Bundle, and they decide which controller calls fire.
     */
    private AdState adState = new AdState();

    public AdWebView() {
    }

    /**
     * Runs on each page-finished event. An impression is reported on every load, not only the
     * first. If startAd() came earlier, the started flag is already set, so the controller starts
     * here. For example, startAd() before load sees loaded=false and waits, then this method sees
     * started=true and starts it.
     */
    private void onPageLoaded() {
        adState.setLoaded(true);
        reportImpression();
        if (adState.isLoaded() && adState.isReady()) {
            notifyDisplayed();
        }
        if (adState.isStarted()) startController();
    }

    private void notifyDisplayed() {
        loadUrl("javascript:window.Controller.isDisplayed()");
    }

    private void reportImpression() {
        loadUrl("javascript:window.Controller.impression()");
    }

    /**
     * Posts the call to the view's queue so the script runs on the view's UI thread even when
     * startAd() is called from elsewhere. It reads the webView field directly, so it relies on the
     * view existing.
     */
    private void startController() {
        webView.post(new Runnable() {
            public void run() {
                loadUrl("javascript:window.Controller.start()");
            }
        });
    }

    /**
     * Must be called before any other setup, since configureWebView() and every guarded call
     * depend on this field. Pressing Back tears the view down. The listener returns false, so the
     * key event still reaches the host, for example to finish the activity.
     */
    public void initWebView(Context context) {
        webView = new WebView(context);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // onKey can fire for both the key-down and key-up of one press, and the first
                    // one has already cleared the field.
                    if (webView != null)
                        destroyWebView();
                }
                return false;
            }
        });
    }

    public boolean isVisible() {
        return webView != null && getWebView().getVisibility() == View.VISIBLE;
    }

    public void createJsInterface(Activity activity) {
        this.jsInterface = new WebViewDefaultInterface(activity);
    }

    /**
     * Each page-finished event feeds onPageLoaded(). Load errors are deliberately swallowed, so a
     * failed page never sets the loaded flag and the controller is never started.
     */
    public void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
        });
    }

    /**
     * Mirrors onPageLoaded() but records the shown flag instead of loaded. Showing before
     * initWebView() only stores the full-screen flag.
     */
    public void show(boolean isFullScreen) {
        adState.setFullScreen(isFullScreen);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            adState.setShown(true);
            reportImpression();
            if (adState.isShown() && adState.isReady()) {
                notifyDisplayed();
            }
            if (adState.isStarted()) startController();
        }
    }

    public void hide() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }

    public void startAd() {
        adState.setStarted(true);
        if (adState.isLoaded()) {
            startController();
        }
    }

    /**
     * Pause and resume are only meaningful once the page's controller exists and was started, so
     * both need the loaded and started flags.
     */
    protected void pause() {
        if (adState.isLoaded() && adState.isStarted()) {
            loadUrl("javascript:window.Controller.pause()");
        }
    }

    protected void resume() {
        if (adState.isLoaded() && adState.isStarted()) {
            loadUrl("javascript:window.Controller.resume()");
        }
    }

    /**
     * Also used for javascript: URLs, which run script in the current page rather than navigating.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void fillLayout() {
        RelativeLayout.LayoutParams webViewLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        if (webView != null) {
            webView.setLayoutParams(webViewLayoutParams);

        }
    }

    /**
     * Enables JavaScript and DOM storage, and lets media autoplay without a tap on API 17 and up.
     * It exposes the Java interface to page scripts as window.JSInterface. The chrome client logs
     * script dialogs and reports timeouts, alerts and every console message as banner errors. Each
     * callback returns the superclass result, so the default dialog handling is kept.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void configureWebView(final TapsellAdActivity activity) {
        if (webView == null) return;
        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // The field has to be filled before it is registered with the view.
        createJsInterface(activity);
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        setupWebViewClient();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsTimeout() {
                Log.e("WCC", "Error js timeout");
                ConfigFetcher.reportError(activity,"Error js timeout", SdkErrorTypeEnum.TAPSELL_BANNER);
                return super.onJsTimeout();
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.e("WCC", "Error js confirm:" + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.e("WCC", "Error js prompt:" + message);

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                Log.e("WCC", "Error js before unload:" + message);

                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("WCC", "Error js alert:" + message);
                ConfigFetcher.reportError(activity,"Error js alert:" + message, SdkErrorTypeEnum.TAPSELL_BANNER);

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ConfigFetcher.reportError(activity,"Error Console message:" + consoleMessage.message(), SdkErrorTypeEnum.TAPSELL_BANNER);
                return super.onConsoleMessage(consoleMessage);
            }
        });


        webSettings.setDomStorageEnabled(true);

    }

    /**
     * Only acts on the main thread. A call from any other thread returns without doing anything
     * and leaves the view alive. Sound is stopped first, then the page is blanked and loading
     * stopped, queued callbacks such as a pending start are dropped, and the clients are detached
     * before destroy(). Detaching the clients stops late events from reaching this object.
     */
    public void destroyWebView() {
        if (webView == null) return;
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        if (jsInterface != null) {
            jsInterface.stopSoundPlayback();
        }
        webView.loadUrl("about:blank");
        webView.stopLoading();
        if (webView.getHandler() != null) {
            webView.getHandler().removeCallbacksAndMessages(null);
        }
        webView.removeAllViews();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.setTag(null);
        webView.clearHistory();
        webView.destroy();
        webView = null;
    }

    public void setVisible() {
        if (webView != null) webView.setVisibility(View.VISIBLE);
    }

    public void setInvisible() {
        if (webView != null) webView.setVisibility(View.INVISIBLE);
    }


    /**
     * Only the ad state flags are persisted. The page itself is reloaded by the host.
     */
    public Bundle saveState(final Bundle outState) {
        return this.adState.saveState(outState);
    }

    public void restoreState(final Bundle savedInstanceState) {
        this.adState.restoreState(savedInstanceState);
    }

    public WebView getWebView() {
        return webView;
    }

}
