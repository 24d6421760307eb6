/*
 * Bridges calls from Unity into the Tapsell platform controller, the banner view and the native
 * banner manager, and reports each outcome back through sendMessage to the Unity object
 * "TapsellManager". The payload is either the bare zone id or a Gson-serialized wrapper model. For
 * full-screen ads, Unity calls requestAd and later passes the ad id from NotifyAdAvailable to
 * showAd. Banner views are created on the main thread and kept per zone id in bannerList, but they
 * are attached to the activity only when their request is filled. hideBannerAd and showBannerAd
 * act only on zones already present in that map.
 */
package ir.tapsell.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.bannerads.TapsellBannerViewEventListener;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.nativeads.NativeAdRequestListener;
import ir.tapsell.sdk.nativeads.TapsellNativeBanner;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TapsellUnity implements NoProguard {

    /**
     * Placement codes received from Unity. createBannerView tests only TOP, LEFT and RIGHT, so
     * BOTTOM, CENTER or any other value takes the default branch.
     */
    private static final int TOP = 1;
    private static final int BOTTOM = 2;
    private static final int LEFT = 3;
    private static final int RIGHT = 4;
    private static final int CENTER = 5;

    /**
     * One banner view per zone id. It is synchronized because hideBannerAd and showBannerAd read it
     * on the calling thread and the posted runnable writes it on the main thread.
     */
    private static Map<String, TapsellBannerView> bannerList = Collections.synchronizedMap(new WeakHashMap<String, TapsellBannerView>());
    private static final String TAG = "TapsellUnity";


    /**
     * The application of the current Unity activity is passed, not the activity itself.
     */
    public static void initialize(String tapsellKey, String supportedAds) {
        TapsellPlatformController.init(UnityPlayer.currentActivity.getApplication(), tapsellKey, supportedAds);
    }

    public static void setDebugMode(boolean isDebug) {
        TapsellPlatformController.setLogEnabled(UnityPlayer.currentActivity,isDebug);
    }

    public static boolean isDebugMode() {
        return TapsellPlatformController.debugEnabled;
    }

    @Deprecated
    public static void setMaxAllowedBandwidthUsage(int maxUsage) {
        // not supported anymore
    }

    @Deprecated
    public static void setMaxAllowedBandwidthUsagePercentage(int maxPercentage) {
        // not supported anymore
    }

    @Deprecated
    public static void clearBandwidthUsageConstrains() {
        // not supported anymore
    }

    /**
     * A true cacheIfNotReady requests a cached ad and false requests a streamed one. A fill is
     * reported as NotifyAdAvailable with zone and ad id as JSON, and a failure as NotifyError.
     */
    public static void requestAd(String zoneId, boolean cacheIfNotReady) {
        TapsellAdRequestOptions requestOptions = new TapsellAdRequestOptions();
        requestOptions.setCacheType(cacheIfNotReady ? TapsellAdRequestOptions.CACHE_TYPE_CACHED : TapsellAdRequestOptions.CACHE_TYPE_STREAMED);

        TapsellPlatformController.requestAd(UnityPlayer.currentActivity, zoneId, requestOptions, new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(String adId) {
                sendAdMessage("NotifyAdAvailable", zoneId, adId);
            }

            @Override
            public void onError(String error) {
                sendError(zoneId, error);
            }
        });
    }

    public static void requestNativeBannerAd(String zoneId) {
        TapsellNativeBannerManager.getAd(UnityPlayer.currentActivity, zoneId, new NativeAdRequestListener() {
            @Override
            public void onResponse(String[] adIds) {
                // Only the first returned ad id is turned into a native banner and sent to Unity.
                TapsellNativeBanner tapsellNativeBanner = TapsellNativeBannerManager.getNativeBannerObjectForTapsell(UnityPlayer.currentActivity, zoneId, adIds[0]);
                nativeAdAvailable(zoneId, tapsellNativeBanner);
            }

            @Override
            public void onFailed(String error) {
                sendError(zoneId, error);
            }
        });
    }

    public static void requestBannerAd(final String zoneId, final int adType, final int bannerPlace, final int gravity) {
        // A null zone id is logged and ignored, because it could not be used as a key in
        // bannerList.
        if (zoneId == null) {
            Logger.e(TAG,"null banner zoneId");
            return;
        }
        // post to main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The existing banner for this zone is detached and dropped before the replacement
                // is built.
                if (bannerList.containsKey(zoneId)) {
                    unSubscribeBannerAd(zoneId);
                }
                // The integer adType is converted to a banner type through fromValue.
                final TapsellBannerView banner = new TapsellBannerView(UnityPlayer.currentActivity, TapsellBannerType.fromValue(adType), zoneId);
                // Every callback sends a Unity event with the zone id as payload, except errors,
                // which go out as JSON through sendError.
                banner.setEventListener(new TapsellBannerViewEventListener() {
                    @Override
                    public void onNoAdAvailable() {
                        sendMessage("NotifyNoAdAvailable", zoneId);
                    }

                    @Override
                    public void onNoNetwork() {
                        sendMessage("NotifyNoNetwork", zoneId);

                    }

                    @Override
                    public void onError(String message) {
                        sendError(zoneId, message);
                    }

                    @Override
                    public void onRequestFilled() {
                        // Only here is the view attached to the screen, so a banner that never
                        // fills stays off the layout.
                        onBannerFill(zoneId, banner, bannerPlace, gravity);
                    }

                    @Override
                    public void onHideBannerView() {
                        sendMessage("NotifyHideBanner", zoneId);
                    }

                    @Override
                    public void onAdClicked() {
                        sendMessage("NotifyClicked", zoneId);
                    }
                });

                // The view is registered before it is filled, so showBannerAd and hideBannerAd can
                // reach it while the request is still pending.
                subscribeBannerAd(zoneId, banner);
            }

        });
    }

    /**
     * The arguments map directly onto show options: theme sets immersive mode, orientation sets
     * rotation mode and directlyToUrl sets the show-dialog flag.
     */
    public static void showAd(String adId, final String zoneId, boolean backDisabled, boolean theme, int orientation, boolean directlyToUrl) {
        TapsellShowOptions showOptions = new TapsellShowOptions();
        showOptions.setBackDisabled(backDisabled);
        showOptions.setImmersiveMode(theme);
        showOptions.setRotationMode(orientation);
        showOptions.setShowDialog(directlyToUrl);

        TapsellPlatformController.showAd(UnityPlayer.currentActivity, zoneId, adId, showOptions, new TapsellAdShowListener() {
            @Override
            public void onOpened() {
                super.onOpened();
                sendAdMessage("NotifyOpened", zoneId, adId);
            }

            @Override
            public void onClosed() {
                super.onClosed();
                sendAdMessage("NotifyClosed", zoneId, adId);
            }

            @Override
            public void onError(String s) {
                super.onError(s);
                sendError(zoneId, s);
            }

            @Override
            public void onRewarded(boolean completed) {
                super.onRewarded(completed);
                // The reward result is serialized with zone id, ad id, the completed flag and a
                // fixed false, then sent as NotifyShowFinished.
                ShowResultWrapperModel rewardModel = new ShowResultWrapperModel(zoneId,adId,completed,false);
                String rewardString = new Gson().toJson(rewardModel);
                sendMessage("NotifyShowFinished", rewardString);
            }
        });
    }

    public static void hideBannerAd(String zoneId) {
        // A null or unknown zone is ignored. Hiding keeps both the view and its map entry, so
        // showBannerAd can bring it back.
        if (zoneId == null || !bannerList.containsKey(zoneId)) {
            return;
        }
        TapsellBannerView bannerView = bannerList.get(zoneId);
        bannerView.hideBannerView();
    }

    public static void showBannerAd(String zoneId) {
        if (zoneId == null || !bannerList.containsKey(zoneId)) {
            return;
        }

        TapsellBannerView bannerView = bannerList.get(zoneId);
        bannerView.showBannerView();
    }

    /**
     * The version is a literal and is not derived from BuildCode.
     */
    public static String getVersion() {
        return "4.8.1";
    }

    /**
     * Unity is notified first, then the banner is attached but kept GONE for 1000 ms before it is
     * made visible and the content root is invalidated. new Handler() binds to the calling
     * thread's looper, so this must run on a thread that has one.
     */
    static void onBannerFill(final String zoneId, final TapsellBannerView banner, final int bannerPlace, final int gravity) {
        sendMessage("NotifyBannerFilled", zoneId);
        createBannerView(banner, bannerPlace, gravity);
        banner.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                banner.setVisibility(View.VISIBLE);
                UnityPlayer.currentActivity.findViewById(android.R.id.content).invalidate();
            }
        }, 1000);
    }

    /**
     * For example, bannerPlace 1 (TOP) and gravity 4 (RIGHT) give Gravity.TOP | Gravity.RIGHT,
     * while bannerPlace 2 and gravity 5 give Gravity.BOTTOM | Gravity.CENTER.
     */
    private static void createBannerView(TapsellBannerView banner, int bannerPlace, int gravity) {
        FrameLayout frameLayout = new FrameLayout(UnityPlayer.currentActivity);
        int verticalGravity = bannerPlace == TOP ? Gravity.TOP : Gravity.BOTTOM;
        int horizontalGravity = gravity == RIGHT ? Gravity.RIGHT : (gravity == LEFT ? Gravity.LEFT : Gravity.CENTER);
        int finalGravity = verticalGravity | horizontalGravity;
        // A view can have only one parent, and addView would throw if the banner were still
        // attached elsewhere.
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        frameLayout.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, finalGravity));
        // Each call adds a new full-screen wrapper to the content, and the banner's gravity inside
        // it places the banner at the chosen edge.
        UnityPlayer.currentActivity.addContentView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * A null zone id is ignored. A second banner for the same zone replaces the first entry.
     */
    static void subscribeBannerAd(String zoneId, TapsellBannerView banner) {
        if (zoneId != null)
            bannerList.put(zoneId, banner);
    }

    /**
     * Callers check containsKey first, because bannerList.get must return a banner here.
     */
    private static void unSubscribeBannerAd(String zoneId) {
        if (zoneId != null) {
            TapsellBannerView banner = bannerList.get(zoneId);
            ViewGroup viewParent = (ViewGroup) banner.getParent();
            // A banner that was never filled has no parent, so only its map entry is dropped.
            // Otherwise both the banner and the wrapper FrameLayout from createBannerView are
            // removed from the view tree.
            if (viewParent != null) {
                viewParent.removeView(banner);
                if (viewParent.getParent() != null)
                    ((ViewGroup) viewParent.getParent()).removeView(viewParent);
            }
            bannerList.remove(zoneId);
        }
    }

    // unity wrapper
    public static void onNativeBannerAdClicked(String zoneId, String adId) {
        // The ids are logged before the null checks, so rejected clicks still appear in the debug
        // log.
        Logger.d(false, TAG, "nativeBannerAdClicked " + zoneId + " " + adId);
        if (adId == null){
            Logger.e(TAG,"adId is null");
            return;
        }
        if (zoneId == null){
            Logger.e(TAG,"zoneId is null");
            return;
        }
        // The click is forwarded only when both ids are present.
        TapsellNativeBannerManager.click(UnityPlayer.currentActivity, zoneId, adId);
    }

    private static void nativeAdAvailable(String zoneId, TapsellNativeBanner nativeBanner) {
        // The native banner's text and image fields are copied into a flat model, so Unity
        // receives them as one JSON object.
        NativeBannerAdWrapperModel adParam = new NativeBannerAdWrapperModel(zoneId, nativeBanner.adId, nativeBanner.title,
                nativeBanner.description, nativeBanner.iconUrl, nativeBanner.callToActionText, nativeBanner.portraitImageUrl,
                nativeBanner.landscapeImageUrl);

        String adString = new Gson().toJson(adParam);
        sendMessage("NotifyNativeBannerFilled", adString);
    }

    static void sendError(String zoneId, String error) {
        // Errors carry the zone id, so Unity can tell which request failed.
        ErrorWrapperModel errorForUnity = new ErrorWrapperModel(zoneId, error);
        String errorString = new Gson().toJson(errorForUnity);
        sendMessage("NotifyError", errorString);
    }

    private static void sendAdMessage(String eventName, String zoneId, String adId) {
        // Used for events that need both the zone id and the ad id, sent as JSON.
        AdWrapperModel adForUnity = new AdWrapperModel(zoneId, adId);
        String adString = new Gson().toJson(adForUnity);
        sendMessage(eventName, adString);
    }

    static void sendMessage(String eventName, String message){
        Logger.d(false, TAG,"sendMessage: " + eventName + "_" + message);
        // Every event goes to the Unity GameObject "TapsellManager", and the event name selects
        // the method called on it.
        UnityPlayer.UnitySendMessage("TapsellManager", eventName, message);
    }
}
