/*
 * Bridges a Unity game to the Tapsell SDK: static methods that Unity calls pass their arguments,
 * with UnityPlayer.currentActivity, to TapsellPlatformController or TapsellNativeManager, and
 * every result goes back as a UnitySendMessage call to the "TapsellManager" object with a JSON
 * payload. initialize registers a new instance with TapsellInjector as the direct communication
 * service, and the onDirect overrides are that instance's callbacks for rewarded and interstitial
 * ad events. Standard banners are built on the main thread, tracked per zone in bannerList and
 * shown as overlays on the activity content. Native banners are cached by suggestion id on fill,
 * so Unity must send that id back to onNativeBannerAdShown and onNativeBannerAdClicked to report
 * the ad and open its link.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.bannerads.TapsellBannerViewEventListener;
import ir.tapsell.sdk.build.AdRewardModels;
import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.nativeads.TapsellNativeManager;
import ir.tapsell.sdk.nativeads.UnityNativeBannerAdWrapper;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdListener;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Besides the static entry points, the class is a direct ad request manager. In the code shown,
 * its only instance is the one created in initialize.
 */
public class TapsellUnity extends TapsellEmptyDirectAdRequestManager implements NoProguard {
    /**
     * Position codes that Unity passes to requestBannerAd. Any vertical value other than TOP
     * places the banner at the bottom. Any horizontal value other than LEFT or RIGHT centres it.
     */
    private static final int TOP = 1;
    private static final int BOTTOM = 2;
    private static final int LEFT = 3;
    private static final int RIGHT = 4;
    private static final int CENTER = 5;
    /**
     * Holds at most one banner view per zone id. The map is synchronized because showBannerAd and
     * hideBannerAd read it on the caller's thread, while the posted runnable in requestBannerAd
     * writes it on the main thread. As a WeakHashMap, it holds its keys weakly.
     */
    private static Map<String, TapsellBannerView> bannerList =
            Collections.synchronizedMap(new WeakHashMap<String, TapsellBannerView>());
    /**
     * Keys are the suggestion ids from the fill callback, the second value in the fill
     * message, not the zone id. Entries are only added or replaced here, never removed.
     */
    private static final Map<String, UnityNativeBannerAdWrapper> cachedUnityNativeBannerAds =
            Collections.synchronizedMap(new HashMap<String, UnityNativeBannerAdWrapper>());


    /**
     * Every argument is passed through unchanged, and the current Unity activity is the context.
     */
    public static void showAd(String adId, boolean backDisabled, boolean immersiveMode, int rotationMode, boolean showDialog) {
        TapsellPlatformController.showAd(UnityPlayer.currentActivity, adId, backDisabled, immersiveMode, rotationMode, showDialog);
    }

    /**
     * These setters and getters keep no state here. Each one forwards to TapsellPlatformController
     * with the current Unity activity.
     */
    public static void setDebugMode(boolean debugMode) {
        TapsellPlatformController.setDebugMode(UnityPlayer.currentActivity, debugMode);
    }

    public static boolean isDebugMode() {
        return TapsellPlatformController.isDebugMode(UnityPlayer.currentActivity);
    }

    public static void setAppUserId(String appUserId) {
        TapsellPlatformController.setAppUserId(UnityPlayer.currentActivity, appUserId);
    }

    public static String getAppUserId() {
        return TapsellPlatformController.getAppUserId(UnityPlayer.currentActivity);
    }

    @Deprecated
    public static void setAutoHandlePermissions(boolean areAutoHandle) {
        TapsellPlatformController.setAutoHandlePermissions(UnityPlayer.currentActivity, areAutoHandle);
    }

    public static void setPermissionHandlerConfig(int config) {
        TapsellPlatformController.setPermissionHandlerConfig(UnityPlayer.currentActivity, config);
    }

    /**
     * The instance is registered before the SDK starts, so it is already in place when
     * initialization runs. Any exception from initialize turns into false, so Unity receives a
     * boolean and never an exception.
     */
    public static boolean initialize(String key) {
        TapsellInjector.setDirectCommunicationService(new TapsellUnity());
        try {
            TapsellPlatformController.initialize(UnityPlayer.currentActivity, key);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * For example, requestAd("z", true) sends cache type 1 and requestAd("z", false) sends 2. A
     * true result only means that no exception was thrown while the request was issued.
     */
    public static boolean requestAd(String zoneId, boolean cacheable) {
        try {
            TapsellAdRequestOptions tapsellAdRequestOptions = new TapsellAdRequestOptions();
            // 1: cached, 2: streamed
            tapsellAdRequestOptions.setCacheType(cacheable ? 1 : 2);
            TapsellPlatformController.requestAd(UnityPlayer.currentActivity, zoneId, tapsellAdRequestOptions);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static String getVersion() {
        return "3.1.1";
    }

    public static void setMaxAllowedBandwidthUsage(int bytesPerHour) {
        TapsellPlatformController.setMaxAllowedBandwidthUsage(UnityPlayer.currentActivity, bytesPerHour);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(int percentage) {
        TapsellPlatformController.setMaxAllowedBandwidthUsagePercentage(UnityPlayer.currentActivity, percentage);
    }

    public static void clearBandwidthUsageConstrains() {
        TapsellPlatformController.clearBandwidthUsageConstrains(UnityPlayer.currentActivity);
    }

    /**
     * Returns the live synchronized map, not a copy, so callers share and can change the cache.
     * Under Collections.synchronizedMap rules, iterating it requires synchronizing on the map.
     */
    public static Map<String, UnityNativeBannerAdWrapper> getCachedUnityNativeBannerAds() {
        return cachedUnityNativeBannerAds;
    }

    /**
     * Each of the four listener outcomes becomes one Unity message that carries the captured
     * zoneId. This lets Unity match the reply to its request.
     */
    public static void requestNativeBannerAd(final String zoneId) {
        TapsellNativeManager.getNativeBannerAd(
                UnityPlayer.currentActivity,
                zoneId,
                new TapsellNativeBannerAdListener() {
                    @Override
                    public void onAdAvailable(NativeBannerAdSuggestion tapsellAd) {
                        // The wrapper keeps the suggestion together with its reported-state flags.
                        // A new wrapper starts with the done flag unset.
                        final UnityNativeBannerAdWrapper nativeBannerAdWrapper =
                                new UnityNativeBannerAdWrapper(tapsellAd);
                        // The suggestion reports filled and then doing, and the doing state is marked
                        // before caching. The later shown and clicked handlers rely only on the
                        // separate done flag.
                        if (nativeBannerAdWrapper.getAdSuggestion() != null) {
                            nativeBannerAdWrapper.getAdSuggestion().reportAdIsFilled(UnityPlayer.currentActivity);
                            nativeBannerAdWrapper.setDoingStateReported(true);
                        }
                        if (nativeBannerAdWrapper.getAdSuggestion() != null) {
                            nativeBannerAdWrapper.getAdSuggestion().reportAdIsDoing(UnityPlayer.currentActivity);
                            nativeBannerAdWrapper.setDoingStateReported(true);
                        }
                        // If a fill arrives with an id that is already cached, it replaces the old
                        // wrapper. The done state can then be reported again for that id.
                        cachedUnityNativeBannerAds.put(tapsellAd.getSuggestionId().toString(), nativeBannerAdWrapper);

                        // The payload carries both the zone id and the suggestion id. Unity must
                        // keep the suggestion id to call onNativeBannerAdShown and
                        // onNativeBannerAdClicked later.
                        UnityPlayer.UnitySendMessage(
                                "TapsellManager", "NotifyNativeBannerRequestFilled",
                                new AdRewardModels.NativeBannerPayload(
                                        zoneId,
                                        tapsellAd.getSuggestionId().toString(),
                                        tapsellAd.getTitle(),
                                        tapsellAd.getDescription(),
                                        tapsellAd.getIconUrl(),
                                        tapsellAd.getCreative().getCallToActionText(),
                                        tapsellAd.getCreative().getPortraitStaticImageUrl(),
                                        tapsellAd.getCreative().getLandscapeStaticImageUrl()).toJson()
                        );
                    }

                    // Errors are sent as an ErrorPayload, while no-ad and no-network are sent as a
                    // bare ZoneRequest. Unity tells them apart by the method name.
                    @Override
                    public void onError(String error) {
                        UnityPlayer.UnitySendMessage(
                                "TapsellManager", "NotifyNativeBannerError",
                                new AdRewardModels.ErrorPayload(
                                        zoneId,
                                        error
                                ).toJson()
                        );
                    }

                    @Override
                    public void onNoAdAvailable() {
                        UnityPlayer.UnitySendMessage("TapsellManager",
                                "NotifyNativeBannerNoAdAvailable",
                                new AdRewardModels.ZoneRequest(
                                        zoneId
                                ).toJson()
                        );
                    }

                    @Override
                    public void onNoNetwork() {
                        UnityPlayer.UnitySendMessage(
                                "TapsellManager", "NotifyNativeBannerNoNetwork",
                                new AdRewardModels.ZoneRequest(
                                        zoneId
                                ).toJson()
                        );
                    }
                });
    }

    /**
     * A null zone or a zone with no tracked banner is ignored silently. Otherwise the banner view
     * itself handles hiding.
     */
    public static void hideBannerAd(String zoneId) {
        if (zoneId == null || !bannerList.containsKey(zoneId)) {
            return;
        }
        bannerList.get(zoneId).hideBannerView();
    }

    /**
     * Mirrors hideBannerAd. It reaches only the banner currently stored for the zone.
     */
    public static void showBannerAd(String zoneId) {
        if (zoneId == null || !bannerList.containsKey(zoneId)) {
            return;
        }
        bannerList.get(zoneId).showBannerView();
    }

    /**
     * Returns at once. The activity is captured on the calling thread, and all view creation and
     * map updates run later on the main looper, because Android views must be touched on the UI
     * thread.
     */
    public static void requestBannerAd(final String zoneId,
                                       final int size, final int verticalPosition,
                                       final int horizontalPosition) {
        if (zoneId == null) {
            return;
        }
        final Activity activity = UnityPlayer.currentActivity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The old banner for this zone is detached and dropped before the new one is built.
                if (bannerList.containsKey(zoneId)) {
                    unSubscribeBannerAd(zoneId);
                }
                final TapsellBannerView tapsellBannerView =
                        new TapsellBannerView(activity, TapsellBannerType.fromValue(size), zoneId);
                tapsellBannerView.setEventListener(new TapsellBannerViewEventListener() {
                    @Override
                    public void onNoAdAvailable() {
                        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyBannerNoAdAvailable",
                                new AdRewardModels.ZoneRequest(
                                        zoneId
                                ).toJson()
                        );
                    }

                    @Override
                    public void onNoNetwork() {
                        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyBannerNoNetwork",
                                new AdRewardModels.ZoneRequest(
                                        zoneId
                                ).toJson()
                        );
                    }

                    @Override
                    public void onError(String error) {
                        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyBannerError",
                                new AdRewardModels.ErrorPayload(
                                        zoneId,
                                        error
                                ).toJson()
                        );
                    }

                    @Override
                    public void onRequestFilled() {
                        // Every fill first notifies Unity and then adds a new full-screen
                        // FrameLayout overlay through addContentView, holding the banner at the
                        // requested corner or edge.
                        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyBannerRequestFilled",
                                new AdRewardModels.ZoneRequest(zoneId).toJson()
                        );
                        FrameLayout frameLayout = new FrameLayout(activity);
                        int gravity = 0;
                        // The vertical bit is TOP only for code 1. Any other code, including
                        // CENTER (5), gives BOTTOM.
                        gravity |= (verticalPosition == TOP) ? Gravity.TOP : Gravity.BOTTOM;
                        // For example, vertical 1 and horizontal 3 give TOP|LEFT. Vertical 2 and
                        // horizontal 5 give BOTTOM|CENTER. The vertical bit of Gravity.CENTER is
                        // already contained in both TOP and BOTTOM, so that banner stays at the
                        // bottom, centred horizontally.
                        gravity |= (horizontalPosition == RIGHT) ? Gravity.RIGHT : (horizontalPosition == LEFT ? Gravity.LEFT : Gravity.CENTER);
                        // Android throws IllegalStateException when a view that already has a
                        // parent is added to another one. A second fill would reach this case, so
                        // the banner is detached from its earlier parent first.
                        if (tapsellBannerView.getParent() != null) {
                            ((ViewGroup) tapsellBannerView.getParent()).removeView(tapsellBannerView);
                        }
                        frameLayout.addView(tapsellBannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
                        // The overlay matches the parent's size, so the banner's layout gravity
                        // positions it within the whole content area rather than within a
                        // wrap-sized box.
                        activity.addContentView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // keep the banner hidden for a second, then show it and redraw the content view
                        tapsellBannerView.setVisibility(View.GONE);
                        // A Handler with no looper argument is bound to the looper of the thread
                        // that runs this callback. The 1000 ms delay is the hidden second
                        // described above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tapsellBannerView.setVisibility(View.VISIBLE);
                                activity.findViewById(android.R.id.content).invalidate();
                            }
                        }, 1000);
                    }


                    // Only notifies Unity. Visibility and the map entry are left as they are.
                    @Override
                    public void onHideBannerView() {
                        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyHideBanner",
                                new AdRewardModels.ZoneRequest(zoneId).toJson()
                        );
                    }
                });
                // The banner enters the map only when this posted task runs. Until then,
                // showBannerAd and hideBannerAd for the zone reach its earlier banner, if any.
                subscribeBannerAd(zoneId, tapsellBannerView);
            }
        });
    }

    /**
     * Putting a banner under an existing zone replaces that zone's entry. A null zone is never
     * stored.
     */
    private static void subscribeBannerAd(String zoneId, TapsellBannerView tapsellBannerView) {
        if (zoneId != null) {
            bannerList.put(zoneId, tapsellBannerView);
        }
    }

    /**
     * The view is removed from its parent, and that overlay from the content, before the entry is
     * dropped, so a replaced banner stops being displayed.
     */
    private static void unSubscribeBannerAd(String zoneId) {
        if (zoneId != null) {
            // Assumes the zone has an entry. The only caller shown checks containsKey first.
            TapsellBannerView tapsellBannerView = bannerList.get(zoneId);
            ViewGroup parent = (ViewGroup) tapsellBannerView.getParent();
            if (parent != null) {
                parent.removeView(tapsellBannerView);
                // The parent's parent is the view that addContentView attached the overlay to.
                // Removing the overlay as well keeps empty full-screen frames from piling up on
                // replacement.
                if (parent.getParent() != null)
                    ((ViewGroup) parent.getParent()).removeView(parent);
            }
            bannerList.remove(zoneId);
        }
    }

    /**
     * The argument must be the ad id, the key used when the ad was cached, not the zone id.
     * The done state is reported at most once per wrapper.
     */
    public static void onNativeBannerAdShown(String adId){
        if (cachedUnityNativeBannerAds != null) {
            // An unknown id is only logged. Nothing is reported, and Unity is not notified.
            if (cachedUnityNativeBannerAds.containsKey(adId)) {
                UnityNativeBannerAdWrapper clickedNativeAdWrapper = cachedUnityNativeBannerAds.get(adId);
                if (clickedNativeAdWrapper != null && clickedNativeAdWrapper.getAdSuggestion() != null) {
                    // The done flag is shared with onNativeBannerAdClicked. If the ad is shown and
                    // then clicked, done is reported once, by whichever call comes first.
                    if (!clickedNativeAdWrapper.isDoneStateReported()) {
                        clickedNativeAdWrapper.getAdSuggestion().reportAdIsDone(UnityPlayer.currentActivity, null);
                        clickedNativeAdWrapper.setDoneStateReported(true);
                    }
                    // The same wrapper object is stored back under the same key. Its flag was
                    // already changed in place.
                    cachedUnityNativeBannerAds.put(adId, clickedNativeAdWrapper);
                } else {
                    Logger.LogError("Clicked ad is null");
                }
            } else {
                Logger.LogError("Id passed for clicked native ad not found");
            }
        } else {
            Logger.LogError("Invalid map of clicked native ads.");
        }
    }

    /**
     * The lookup uses the same key as onNativeBannerAdShown. Every third-party tracking URL
     * of the creative is called before the link opens.
     */
    public static void onNativeBannerAdClicked(String adId) {
        if (cachedUnityNativeBannerAds != null) {
            if (cachedUnityNativeBannerAds.containsKey(adId)) {
                UnityNativeBannerAdWrapper clickedNativeAdWrapper = cachedUnityNativeBannerAds.get(adId);
                if (clickedNativeAdWrapper != null && clickedNativeAdWrapper.getAdSuggestion() != null) {
                    // Tracking is skipped when the creative or its URL list is null. The link is
                    // still opened afterwards.
                    if (clickedNativeAdWrapper.getAdSuggestion().getCreative() != null
                            && clickedNativeAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls() != null) {
                        // Each tracking URL in the list is called once per click. Repeated clicks
                        // call all of them again.
                        for (int i = 0; i < clickedNativeAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().size(); i++) {
                            WebServices.callUrl(UnityPlayer.currentActivity, clickedNativeAdWrapper.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
                        }
                    }
                    // Done is reported here only if onNativeBannerAdShown has not already reported
                    // it for this wrapper.
                    if (!clickedNativeAdWrapper.isDoneStateReported()) {
                        clickedNativeAdWrapper.setDoneStateReported(true);
                        clickedNativeAdWrapper.getAdSuggestion().reportAdIsDone(UnityPlayer.currentActivity, null);
                    }
                    cachedUnityNativeBannerAds.put(adId,clickedNativeAdWrapper);
                    // The call-to-action URL is parsed as a URI and opened with ACTION_VIEW from
                    // the current Unity activity.
                    String link = clickedNativeAdWrapper.getAdSuggestion().getCreative().getCallToActionUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    UnityPlayer.currentActivity.startActivity(intent);
                } else {
                    Logger.LogError("Clicked ad is null");
                }
            } else {
                Logger.LogError("Id passed for clicked native ad not found");
            }
        } else {
            Logger.LogError("Invalid map of clicked native ads.");
        }
    }


    /**
     * Always answers true when the base class asks whether direct ads need caching.
     */
    @Override
    public boolean needsDirectAdCaching() {
        return true;
    }

    /**
     * Each onDirect callback passes the SDK event to Unity under its own method name, with the
     * zone and, where there is one, the ad id.
     */
    @Override
    public void onDirectError(String zoneId, String description) {
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyError",
                new AdRewardModels.ErrorPayload(
                        zoneId,
                        description
                ).toJson()
        );
    }

    @Override
    public void onDirectAdAvailable(String zoneId, TapsellAd ad) {
        // The ad id sent here comes from ad.getId().
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdAvailable",
                new AdRewardModels.AdPayload(
                        zoneId,
                        ad.getId()
                ).toJson()
        );
    }

    @Override
    public void onDirectNoAdAvailable(String zoneId) {
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoAdAvailable",
                new AdRewardModels.ZoneRequest(
                        zoneId
                ).toJson()
        );
    }

    @Override
    public void onDirectNoNetwork(String zoneId) {
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoNetwork",
                new AdRewardModels.ZoneRequest(
                        zoneId
                ).toJson()
        );
    }

    /**
     * Uses the same AdPayload shape as NotifyAdAvailable, so Unity can match the expiring ad to
     * the one it was offered.
     */
    @Override
    public void onDirectAdExpiring(String zoneId, TapsellAd ad) {
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyExpiring",
                new AdRewardModels.AdPayload(
                        zoneId,
                        ad.getId()
                ).toJson()
        );
    }

    /**
     * The zone sent to Unity comes from ad.getZoneId(), not from the zoneId parameter.
     */
    @Override
    public void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
        // The payload also tells Unity whether viewing completed and whether the ad is rewarded.
        // Unity needs both to decide on a reward.
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdShowFinished",
                new AdRewardModels.CompletionPayload(
                        ad.getZoneId(),
                        ad.getId(),
                        completed,
                        ad.isRewardedAd()
                ).toJson()
        );
    }

    @Override
    public void onDirectAdOpened(String adId, TapsellAd ad) {
        // Both the zone and the id in the payload are read from ad.
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyOpened",
                new AdRewardModels.AdPayload(
                        ad.getZoneId(),
                        ad.getId()
                ).toJson()
        );
    }

    @Override
    public void onDirectAdClosed(String adId, TapsellAd ad) {
        // Built the same way as NotifyOpened, from ad's zone and id.
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyClosed",
                new AdRewardModels.AdPayload(
                        ad.getZoneId(),
                        ad.getId()
                ).toJson()
        );
    }
}
