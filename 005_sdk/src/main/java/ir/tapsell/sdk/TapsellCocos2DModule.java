/*
 * Connects Cocos2d-x game code (JavaScript, C++ or Lua) to the ad platform. The basic calls
 * (initialize, requestAd, showAd and the settings methods) pass straight to
 * TapsellPlatformController, using the held activity or its application context. Native banner and
 * video requests go through TapsellNativeManager. On success, each request wraps the suggestion,
 * reports its impression, caches the wrapper under its suggestion id and hands the ad fields to
 * the game in one of three forms: a JS call string, separate C++ arguments, or a JSON string with
 * a Lua callback reference. The game later passes that id back to the shown and clicked methods,
 * which look the wrapper up to report completion and open the call-to-action link, while
 * requestBannerAd instead overlays a standard banner view on the activity from the main thread.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;
import ir.tapsell.sdk.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import ir.tapsell.sdk.nativeads.Cocos2DNativeBannerAdWrapper;
import ir.tapsell.sdk.nativeads.Cocos2DNativeVideoAdWrapper;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeCppListener;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeJsListener;
import ir.tapsell.sdk.nativeads.TapsellCocos2DNativeLuaListener;
import ir.tapsell.sdk.nativeads.TapsellNativeManager;
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAdRequestListener;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdListener;
import ir.tapsell.sdk.network.remote.WebServices;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion;
import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;
import ir.tapsell.sdk.utils.GsonHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The implementation of java classes needed for communication between
 * Cocos2d-x javaScript side and android java side to request native ads.
 * It will call any callback with the following params:
 * eg. nativeBannerCallbacks.onAdAvailable(zoneId,ad_object);
 */
public class TapsellCocos2DModule implements NoProguard {

    private static final String TAG = "TapsellCocos2D";
    /**
     * Activity given at construction. initialize, showAd, requestAd and the settings methods use
     * it or its application context, while the native ad, shown, clicked and banner methods take
     * their own activity argument instead.
     */
    private Activity activity = null;

    /**
     * Separator that createJSParam appends when another argument follows in a generated JS call.
     */
    private static final String COMMA = ",";
    /**
     * Keys of the callbacks table, each naming one outcome of a Lua native banner request.
     */
    private static final String onNativeBannerAdAvailableCb = "onNativeBannerAdAvailable";
    private static final String onNativeBannerErrorCb = "onNativeBannerError";
    private static final String onNativeBannerNoAdAvailableCb = "onNativeBannerNoAdAvailable";
    private static final String onNativeBannerNoNetworkCb = "onNativeBannerNoNetwork";

    /**
     * Keys of the callbacks table, each naming one outcome of a Lua native video request.
     */
    private static final String onNativeVideoAdAvailableCb = "onNativeVideoAdAvailable";
    private static final String onNativeVideoErrorCb = "onNativeVideoError";
    private static final String onNativeVideoNoAdAvailableCb = "onNativeVideoNoAdAvailable";
    private static final String onNativeVideoNoNetworkCb = "onNativeVideoNoNetwork";

    /**
     * Position codes sent by the game to requestBannerAd. Only TOP, LEFT and RIGHT are compared
     * there, so BOTTOM, CENTER or any other value falls through to the default gravity.
     */
    private static final int TOP = 0x1;
    private static final int BOTTOM = 0x2;
    private static final int LEFT = 0x3;
    private static final int RIGHT = 0x4;
    private static final int CENTER = 0x5;

    /**
     * Wrappers of delivered banner ads keyed by suggestion id string. Every requestNativeBannerAd
     * overload fills it and the shown and clicked methods read it. No code here removes entries,
     * and a later ad with the same id replaces the earlier one. The synchronized wrapper makes
     * each single put, get or containsKey atomic, not a check followed by a get.
     */
    private final Map<String, Cocos2DNativeBannerAdWrapper> cachedNativeBannerAds =
            Collections.synchronizedMap(new HashMap<String, Cocos2DNativeBannerAdWrapper>());
    /**
     * Video counterpart of cachedNativeBannerAds, filled by every requestNativeVideoAd overload
     * and read by nativeVideoAdShown and nativeVideoAdClicked.
     */
    private final Map<String, Cocos2DNativeVideoAdWrapper> cachedNativeVideoAds =
            Collections.synchronizedMap(new HashMap<String, Cocos2DNativeVideoAdWrapper>());

    /**
     * Maps outcome name to a table of zone id to Lua callback reference. A Lua request stores four
     * references for its zone. A result fires the matching one and removes only that entry, so the
     * other three stay until the next request for the same zone overwrites them. Two overlapping
     * requests for one zone share each slot, so the later request's references replace the earlier
     * ones.
     */
    private HashMap<String, HashMap<String, Integer>> callbacks;

    /**
     * A null activity is stored as is; initialize and the settings methods then throw
     * NullPointerException when they call getApplicationContext on it.
     */
    public TapsellCocos2DModule(Activity activity) {
        this.activity = activity;
        // Each module keeps its own table, so the Lua callback references of requests made through
        // an earlier instance stay. The Lua request methods assume all eight outcome keys put here
        // exist.
        callbacks = new HashMap<>();
        callbacks.put(onNativeBannerAdAvailableCb, new HashMap<String, Integer>());
        callbacks.put(onNativeBannerErrorCb, new HashMap<String, Integer>());
        callbacks.put(onNativeBannerNoAdAvailableCb, new HashMap<String, Integer>());
        callbacks.put(onNativeBannerNoNetworkCb, new HashMap<String, Integer>());

        callbacks.put(onNativeVideoAdAvailableCb, new HashMap<String, Integer>());
        callbacks.put(onNativeVideoErrorCb, new HashMap<String, Integer>());
        callbacks.put(onNativeVideoNoAdAvailableCb, new HashMap<String, Integer>());
        callbacks.put(onNativeVideoNoNetworkCb, new HashMap<String, Integer>());
    }

    /**
     * Each wrapper argument is unboxed, so a null Boolean or Integer throws NullPointerException
     * before the controller is reached.
     */
    public void showAd(String adId, Boolean backDisabled, Boolean immersiveMode, Integer rotationMode, Boolean showDialog) {
        TapsellPlatformController.showAd(activity, adId, backDisabled.booleanValue(), immersiveMode.booleanValue(), rotationMode.intValue(), showDialog.booleanValue());
    }

    /**
     * Registers the app key with the controller through the application context rather than the
     * activity itself.
     */
    public void initialize(String appKey) {
        TapsellPlatformController.initialize(activity.getApplicationContext(), appKey);
    }

    /**
     * shouldCache true maps to cache type 1 and false to cache type 2; a null shouldCache throws
     * on unboxing. The zone id is passed through unchecked.
     */
    public void requestAd(String ad_zone_id, Boolean shouldCache) {
        TapsellAdRequestOptions requestOptions = new TapsellAdRequestOptions();
        requestOptions.setCacheType(shouldCache.booleanValue() ? 1 : 2);
        TapsellPlatformController.requestAd(activity, ad_zone_id, requestOptions);
    }

    /**
     * Called when the game displays a banner it received. adId must be an ad_id delivered by
     * requestNativeBannerAd. An unknown id or a wrapper without a suggestion is only logged and
     * reports nothing.
     */
    public void nativeBannerAdShown(final String adId, final Activity currentActivity) {
        // LogError is used here for progress messages as well as failures, so a normal call also
        // writes error-level lines.
        Logger.LogError("onNativeBannerAdShown");
        if (cachedNativeBannerAds != null) {
            // Entries are only ever added, so a key found by containsKey still has its wrapper
            // when get runs just after.
            if (cachedNativeBannerAds.containsKey(adId)) {
                Cocos2DNativeBannerAdWrapper clickedAd = cachedNativeBannerAds.get(adId);
                if (clickedAd != null && clickedAd.getAdSuggestion() != null) {
                    Logger.LogError("valid ad wrapper");
                    //call tap traffic
                    if (!clickedAd.isDoneStateReported()) {
                        Logger.LogError("done state not reported");
                        clickedAd.getAdSuggestion().reportAdIsDone(currentActivity, null);
                        clickedAd.setDoneStateReported(true);
                    }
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
     * Handles a click on a banner delivered by requestNativeBannerAd. It calls each third-party
     * tracking URL of the creative, reports completion unless a show or an earlier click already
     * did, then opens the creative's call-to-action URL with an ACTION_VIEW intent. An unknown id,
     * or a wrapper without a suggestion, is only logged.
     */
    public void nativeBannerAdClicked(String adId, final Activity currentActivity) {
        Logger.LogError("onNativeBannerAdClicked");
        if (cachedNativeBannerAds != null) {
            if (cachedNativeBannerAds.containsKey(adId)) {
                Cocos2DNativeBannerAdWrapper clickedAd = cachedNativeBannerAds.get(adId);
                if (clickedAd != null && clickedAd.getAdSuggestion() != null) {
                    Logger.LogError("call third party trackers");
                    if (clickedAd.getAdSuggestion().getCreative() != null) {
                        if (clickedAd.getAdSuggestion().getCreative().getThirdPartyTrackingUrls() != null) {
                            // Tracking URLs are called through WebServices in list order, and an
                            // empty list calls none. The list is fetched again on each pass, so
                            // its size is reread on every iteration.
                            for (int i = 0; i < clickedAd.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().size(); i++) {
                                Logger.LogError("call tracker:" + clickedAd.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
                                WebServices.callUrl(currentActivity, clickedAd.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
                            }
                        }
                    }
                    //call tap traffic
                    if (!clickedAd.isDoneStateReported()) {
                        // The flag is set before reporting, so if reportAdIsDone throws, the ad
                        // still counts as done and later clicks won't report it again.
                        clickedAd.setDoneStateReported(true);
                        clickedAd.getAdSuggestion().reportAdIsDone(currentActivity, null);
                    }

                    String url = clickedAd.getAdSuggestion().getCreative().getCallToActionUrl();
                    // Uri.parse does not validate the string. If no installed app handles the
                    // resulting URI, startActivity throws ActivityNotFoundException, and nothing
                    // here catches it.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // With a null currentActivity only the launch is skipped; the tracker calls
                    // and the done report above were already made with that same argument.
                    if (currentActivity != null) {
                        currentActivity.startActivity(i);
                    }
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
     * JS overload: it answers with ready-to-evaluate source text for the listener to run. For zone
     * z1 and a delivered ad, the success string is
     * nativeBannerCallbacks.onAdAvailable("z1",{...}); where the object is the props serialized by
     * GsonHelper's Gson. A no-ad result gives nativeBannerCallbacks.onNoAdAvailable("z1");
     */
    public void requestNativeBannerAd(final String adZoneId, final Activity activity, final TapsellCocos2DNativeJsListener tapsellCocos2DNativeBannerJsListener) {
        TapsellNativeManager.getNativeBannerAd(activity, adZoneId, new TapsellNativeBannerAdListener() {
            @Override
            public void onAdAvailable(NativeBannerAdSuggestion nativeBannerAd) {
                // The impression is reported at delivery, before the game has displayed anything,
                // and is marked on the wrapper. The cached wrapper is what later shown and clicked
                // calls look up by ad_id.
                Cocos2DNativeBannerAdWrapper wrapper = new Cocos2DNativeBannerAdWrapper(nativeBannerAd);
                //call tap impression
                if (wrapper.getAdSuggestion() != null) {
                    wrapper.getAdSuggestion().reportAdIsDoing(activity);
                    wrapper.setDoingStateReported(true);
                }
                // The cache key equals the ad_id sent to the game, so the game must echo exactly
                // this string to nativeBannerAdShown or nativeBannerAdClicked.
                cachedNativeBannerAds.put(nativeBannerAd.getSuggestionId().toString(), wrapper);
                // Only these seven values are copied into the props object, so they are all the
                // game receives about the ad.
                NativeBannerAdProps adData = new NativeBannerAdProps(
                        nativeBannerAd.getSuggestionId().toString(),
                        nativeBannerAd.getTitle(),
                        nativeBannerAd.getDescription(),
                        nativeBannerAd.getIconUrl(),
                        nativeBannerAd.getCreative().getCallToActionText(),
                        nativeBannerAd.getCreative().getPortraitStaticImageUrl(),
                        nativeBannerAd.getCreative().getLandscapeStaticImageUrl());
                tapsellCocos2DNativeBannerJsListener.onAdAvailable("nativeBannerCallbacks.onAdAvailable(" +
                        createJSParam(adZoneId, true) + createNativeBannerJSObject(adData) + ");");
            }

            @Override
            public void onNoAdAvailable() {
                tapsellCocos2DNativeBannerJsListener.onNoAdAvailable("nativeBannerCallbacks.onNoAdAvailable(" +
                        createJSParam(adZoneId, false) + ");");
            }

            @Override
            public void onNoNetwork() {
                tapsellCocos2DNativeBannerJsListener.onNoNetwork("nativeBannerCallbacks.onNoNetwork(" +
                        createJSParam(adZoneId, false) + ");");
            }

            @Override
            public void onError(String errorMessage) {
                // The zone comes first and the message second, e.g. zone z1 and message timeout
                // give nativeBannerCallbacks.onError("z1","timeout"); with both values escaped by
                // createJSParam.
                tapsellCocos2DNativeBannerJsListener.onError("nativeBannerCallbacks.onError(" +
                        createJSParam(adZoneId, true) +
                        createJSParam(errorMessage, false) + ");");
            }
        });
    }

    /**
     * C++ overload: it caches and reports the impression like the JS overload, but passes the zone
     * and each ad field as separate string arguments instead of building source text. For errors,
     * the message is passed before the zone.
     */
    public void requestNativeBannerAd(final String adZoneId, final Activity activity, final TapsellCocos2DNativeCppListener tapsellCocos2DNativeBannerCppListener) {
        TapsellNativeManager.getNativeBannerAd(activity, adZoneId, new TapsellNativeBannerAdListener() {
            @Override
            public void onAdAvailable(NativeBannerAdSuggestion nativeBannerAd) {
                Cocos2DNativeBannerAdWrapper wrapper = new Cocos2DNativeBannerAdWrapper(nativeBannerAd);
                //call tap impression
                if (wrapper.getAdSuggestion() != null) {
                    wrapper.getAdSuggestion().reportAdIsDoing(activity);
                    wrapper.setDoingStateReported(true);
                }
                cachedNativeBannerAds.put(nativeBannerAd.getSuggestionId().toString(), wrapper);
                NativeBannerAdProps adData = new NativeBannerAdProps(
                        nativeBannerAd.getSuggestionId().toString(),
                        nativeBannerAd.getTitle(),
                        nativeBannerAd.getDescription(),
                        nativeBannerAd.getIconUrl(),
                        nativeBannerAd.getCreative().getCallToActionText(),
                        nativeBannerAd.getCreative().getPortraitStaticImageUrl(),
                        nativeBannerAd.getCreative().getLandscapeStaticImageUrl());
                tapsellCocos2DNativeBannerCppListener.onBannerAdAvailable(
                        adZoneId, adData.ad_id, adData.title, adData.description, adData.icon_url, adData.call_to_action_text,
                        adData.portrait_static_image_url, adData.landscape_static_image_url);
            }

            @Override
            public void onNoAdAvailable() {
                tapsellCocos2DNativeBannerCppListener.onNoAdAvailable(adZoneId);
            }

            @Override
            public void onNoNetwork() {
                tapsellCocos2DNativeBannerCppListener.onNoNetwork(adZoneId);
            }

            @Override
            public void onError(String errorMessage) {
                tapsellCocos2DNativeBannerCppListener.onError(errorMessage, adZoneId);
            }
        });
    }

    /**
     * Lua overload: the four integers are Lua function references, stored per zone in callbacks so
     * the result listener can find the one to fire. Each outcome fires its reference for the zone
     * at most once, because the entry is removed right after the call.
     */
    public void requestNativeBannerAd(final String ad_zone_id, final Activity activity, int avlCallbackReference, int errorCallbackReference, int noAdReference, int noNetReference, final TapsellCocos2DNativeLuaListener tapsellCocos2DNativeBannerLuaListener) {
        // The references are stored before getNativeBannerAd runs, so even a listener that answers
        // synchronously finds them; stored afterwards, such a result would fire nothing.
        callbacks.get(onNativeBannerAdAvailableCb).put(ad_zone_id, avlCallbackReference);
        callbacks.get(onNativeBannerErrorCb).put(ad_zone_id, errorCallbackReference);
        callbacks.get(onNativeBannerNoAdAvailableCb).put(ad_zone_id, noAdReference);
        callbacks.get(onNativeBannerNoNetworkCb).put(ad_zone_id, noNetReference);

        TapsellNativeManager.getNativeBannerAd(activity, ad_zone_id, new TapsellNativeBannerAdListener() {
            @Override
            public void onAdAvailable(NativeBannerAdSuggestion nativeBannerAd) {
                Cocos2DNativeBannerAdWrapper wrapper = new Cocos2DNativeBannerAdWrapper(nativeBannerAd);
                //call tap impression
                if (wrapper.getAdSuggestion() != null) {
                    wrapper.getAdSuggestion().reportAdIsDoing(activity);
                    wrapper.setDoingStateReported(true);
                }
                cachedNativeBannerAds.put(nativeBannerAd.getSuggestionId().toString(), wrapper);
                NativeBannerAdProps adData = new NativeBannerAdProps(
                        nativeBannerAd.getSuggestionId().toString(),
                        nativeBannerAd.getTitle(),
                        nativeBannerAd.getDescription(),
                        nativeBannerAd.getIconUrl(),
                        nativeBannerAd.getCreative().getCallToActionText(),
                        nativeBannerAd.getCreative().getPortraitStaticImageUrl(),
                        nativeBannerAd.getCreative().getLandscapeStaticImageUrl()
                        );

                // A new default Gson is built on each success. The @SerializedName keys fix the
                // JSON names, e.g. {"ad_id":"...","title":"..."}, and default Gson leaves out null
                // fields.
                Gson gson = (new GsonBuilder()).create();
                String stringObj = gson.toJson(adData);
                // The reference is read, the Lua listener is called, and only then is the entry
                // removed. If a newer request for the zone has replaced the entry in the meantime,
                // the newer reference is the one fired and removed.
                if (callbacks.get(onNativeBannerAdAvailableCb).containsKey(ad_zone_id)) {
                    int cbRef = callbacks.get(onNativeBannerAdAvailableCb).get(ad_zone_id);
                    tapsellCocos2DNativeBannerLuaListener.onBannerAdAvailable(stringObj, cbRef);
                    callbacks.get(onNativeBannerAdAvailableCb).remove(ad_zone_id);
                }

            }

            @Override
            public void onNoAdAvailable() {
                // A zone with no stored reference, for example after an earlier result removed it,
                // produces no Lua call at all.
                if (callbacks.get(onNativeBannerNoAdAvailableCb).containsKey(ad_zone_id)) {
                    int cbRef = callbacks.get(onNativeBannerNoAdAvailableCb).get(ad_zone_id);
                    tapsellCocos2DNativeBannerLuaListener.onNoAdAvailable(cbRef);
                    callbacks.get(onNativeBannerNoAdAvailableCb).remove(ad_zone_id);
                }
            }

            @Override
            public void onNoNetwork() {
                if (callbacks.get(onNativeBannerNoNetworkCb).containsKey(ad_zone_id)) {
                    int cbRef = callbacks.get(onNativeBannerNoNetworkCb).get(ad_zone_id);
                    tapsellCocos2DNativeBannerLuaListener.onNoNetwork(cbRef);
                    callbacks.get(onNativeBannerNoNetworkCb).remove(ad_zone_id);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The error message goes to Lua as a plain argument with the reference; unlike the
                // JS path it is not escaped or quoted.
                if (callbacks.get(onNativeBannerErrorCb).containsKey(ad_zone_id)) {
                    int cbRef = callbacks.get(onNativeBannerErrorCb).get(ad_zone_id);
                    tapsellCocos2DNativeBannerLuaListener.onError(errorMessage, cbRef);
                    callbacks.get(onNativeBannerErrorCb).remove(ad_zone_id);
                }
            }
        });
    }


    /**
     * Video counterpart of nativeBannerAdShown, reading cachedNativeVideoAds: an id delivered by
     * requestNativeVideoAd has its completion reported once, and unknown ids or empty wrappers are
     * only logged.
     */
    public void nativeVideoAdShown(final String adId, final Activity currentActivity) {
        Logger.LogError("onNativeVideoAdShown");
        if (cachedNativeVideoAds != null) {
            if (cachedNativeVideoAds.containsKey(adId)) {
                Cocos2DNativeVideoAdWrapper clickedAd = cachedNativeVideoAds.get(adId);
                if (clickedAd != null && clickedAd.getAdSuggestion() != null) {
                    Logger.LogError("valid ad wrapper");
                    //call tap traffic
                    if (!clickedAd.isDoneStateReported()) {
                        Logger.LogError("done state not reported");
                        clickedAd.getAdSuggestion().reportAdIsDone(currentActivity, null);
                        clickedAd.setDoneStateReported(true);
                    }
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
     * Video counterpart of nativeBannerAdClicked: it calls the trackers, reports completion once,
     * then opens the call-to-action URL of the cached video wrapper found by adId.
     */
    public void nativeVideoAdClicked(String adId, final Activity currentActivity) {
        Logger.LogError("onNativeVideoAdClicked");
        if (cachedNativeVideoAds != null) {
            if (cachedNativeVideoAds.containsKey(adId)) {
                Cocos2DNativeVideoAdWrapper clickedAd = cachedNativeVideoAds.get(adId);
                if (clickedAd != null && clickedAd.getAdSuggestion() != null) {
                    Logger.LogError("call third party trackers");
                    if (clickedAd.getAdSuggestion().getCreative() != null) {
                        if (clickedAd.getAdSuggestion().getCreative().getThirdPartyTrackingUrls() != null) {
                            for (int i = 0; i < clickedAd.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().size(); i++) {
                                Logger.LogError("call tracker:" + clickedAd.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
                                WebServices.callUrl(currentActivity, clickedAd.getAdSuggestion().getCreative().getThirdPartyTrackingUrls().get(i));
                            }
                        }
                    }
                    //call tap traffic
                    if (!clickedAd.isDoneStateReported()) {
                        clickedAd.setDoneStateReported(true);
                        clickedAd.getAdSuggestion().reportAdIsDone(currentActivity, null);
                    }

                    String url = clickedAd.getAdSuggestion().getCreative().getCallToActionUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (currentActivity != null) {
                        currentActivity.startActivity(i);
                    }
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
     * JS video overload: it builds nativeVideoCallbacks.* strings and sends props that carry the
     * video URL in place of the two image URLs. For zone z1 the success text is
     * nativeVideoCallbacks.onAdAvailable("z1",{...});
     */
    public void requestNativeVideoAd(String adZoneId, final Activity activity, final TapsellCocos2DNativeJsListener tapsellCocos2DNativeVideoJsListener) {
        TapsellNativeManager.getNativeVideoAd(activity, adZoneId, new TapsellNativeVideoAdRequestListener() {
            @Override
            public void onAdAvailable(final NativeVideoAdSuggestion nativeVideoAd) {
                Cocos2DNativeVideoAdWrapper wrapper = new Cocos2DNativeVideoAdWrapper(nativeVideoAd);
                //call tap impression
                if (wrapper.getAdSuggestion() != null) {
                    wrapper.getAdSuggestion().reportAdIsDoing(activity);
                    wrapper.setDoingStateReported(true);
                }
                // The key equals the ad_id sent to the game, which must echo it to
                // nativeVideoAdShown or nativeVideoAdClicked.
                cachedNativeVideoAds.put(nativeVideoAd.getSuggestionId().toString(), wrapper);
                NativeVideoAdProps adData = new NativeVideoAdProps(nativeVideoAd.getSuggestionId().toString(),
                        nativeVideoAd.getTitle(),
                        nativeVideoAd.getDescription(),
                        nativeVideoAd.getIconUrl(),
                        nativeVideoAd.getCreative().getCallToActionText(),
                        nativeVideoAd.getCreative().getVideoUrl());
                tapsellCocos2DNativeVideoJsListener.onAdAvailable("nativeVideoCallbacks.onAdAvailable(" +
                        createJSParam(adZoneId, true) + createNativeVideoJSObject(adData) + ");");
            }

            @Override
            public void onNoAdAvailable() {
                tapsellCocos2DNativeVideoJsListener.onNoAdAvailable("nativeVideoCallbacks.onNoAdAvailable(" +
                        createJSParam(adZoneId, false) + ");");
            }

            @Override
            public void onNoNetwork() {
                tapsellCocos2DNativeVideoJsListener.onNoNetwork("nativeVideoCallbacks.onNoNetwork(" +
                        createJSParam(adZoneId, false) + ");");
            }

            @Override
            public void onError(String errorMessage) {
                tapsellCocos2DNativeVideoJsListener.onError("nativeVideoCallbacks.onError(" +
                        createJSParam(adZoneId, true) +
                        createJSParam(errorMessage, false) + ");");
            }
        });
    }

    /**
     * C++ video overload: after caching and reporting the impression, it passes the zone and the
     * six ad fields as separate arguments, with the error message again before the zone.
     */
    public void requestNativeVideoAd(String adZoneId, final Activity activity, final TapsellCocos2DNativeCppListener tapsellCocos2DNativeVideoCppListener) {
        TapsellNativeManager.getNativeVideoAd(activity, adZoneId, new TapsellNativeVideoAdRequestListener() {
            @Override
            public void onAdAvailable(final NativeVideoAdSuggestion nativeVideoAd) {
                Cocos2DNativeVideoAdWrapper wrapper = new Cocos2DNativeVideoAdWrapper(nativeVideoAd);
                //call tap impression
                if (wrapper.getAdSuggestion() != null) {
                    wrapper.getAdSuggestion().reportAdIsDoing(activity);
                    wrapper.setDoingStateReported(true);
                }
                cachedNativeVideoAds.put(nativeVideoAd.getSuggestionId().toString(), wrapper);
                NativeVideoAdProps adData = new NativeVideoAdProps(nativeVideoAd.getSuggestionId().toString(),
                        nativeVideoAd.getTitle(),
                        nativeVideoAd.getDescription(),
                        nativeVideoAd.getIconUrl(),
                        nativeVideoAd.getCreative().getCallToActionText(),
                        nativeVideoAd.getCreative().getVideoUrl());
                tapsellCocos2DNativeVideoCppListener.onVideoAdAvailable(
                        adZoneId, adData.ad_id, adData.title, adData.description, adData.icon_url, adData.call_to_action_text, adData.video_url);
            }

            @Override
            public void onNoAdAvailable() {
                tapsellCocos2DNativeVideoCppListener.onNoAdAvailable(adZoneId);
            }

            @Override
            public void onNoNetwork() {
                tapsellCocos2DNativeVideoCppListener.onNoNetwork(adZoneId);
            }

            @Override
            public void onError(String errorMessage) {
                tapsellCocos2DNativeVideoCppListener.onError(errorMessage, adZoneId);
            }
        });
    }

    /**
     * Lua video overload: it stores the four references per zone before requesting, then fires and
     * removes the one matching the outcome, as the Lua banner overload does with its own four
     * keys.
     */
    public void requestNativeVideoAd(String ad_zone_id, final Activity activity, int avlReference, int errorReference, int noAdReference, int noNetReference, final TapsellCocos2DNativeLuaListener tapsellCocos2DNativeVideoLuaListener) {
        callbacks.get(onNativeVideoAdAvailableCb).put(ad_zone_id, avlReference);
        callbacks.get(onNativeVideoErrorCb).put(ad_zone_id, errorReference);
        callbacks.get(onNativeVideoNoAdAvailableCb).put(ad_zone_id, noAdReference);
        callbacks.get(onNativeVideoNoNetworkCb).put(ad_zone_id, noNetReference);

        TapsellNativeManager.getNativeVideoAd(activity, ad_zone_id, new TapsellNativeVideoAdRequestListener() {

            @Override
            public void onAdAvailable(NativeVideoAdSuggestion nativeVideoAd) {
                Cocos2DNativeVideoAdWrapper wrapper = new Cocos2DNativeVideoAdWrapper(nativeVideoAd);
                if (wrapper.getAdSuggestion() != null) {
                    //call tap impression
                    wrapper.getAdSuggestion().reportAdIsDoing(activity);
                    wrapper.setDoingStateReported(true);
                }
                cachedNativeVideoAds.put(nativeVideoAd.getSuggestionId().toString(), wrapper);
                NativeVideoAdProps adData = new NativeVideoAdProps(
                        nativeVideoAd.getSuggestionId().toString(),
                        nativeVideoAd.getTitle(),
                        nativeVideoAd.getDescription(),
                        nativeVideoAd.getIconUrl(),
                        nativeVideoAd.getCreative().getCallToActionText(),
                        nativeVideoAd.getCreative().getVideoUrl()
                );

                // Serialized with a fresh default Gson, so the keys come from the @SerializedName
                // values of NativeVideoAdProps.
                Gson gson = (new GsonBuilder()).create();
                String stringObj = gson.toJson(adData);
                // Only fires if the zone still has an available-reference, i.e. no earlier success
                // for this zone consumed it since the last request.
                if (callbacks.get(onNativeVideoAdAvailableCb).containsKey(ad_zone_id)) {
                    int cbRef = callbacks.get(onNativeVideoAdAvailableCb).get(ad_zone_id);
                    tapsellCocos2DNativeVideoLuaListener.onVideoAdAvailable(stringObj, cbRef);
                    callbacks.get(onNativeVideoAdAvailableCb).remove(ad_zone_id);
                }
            }

            @Override
            public void onNoAdAvailable() {
                if (callbacks.get(onNativeVideoNoAdAvailableCb).containsKey(ad_zone_id)) {
                    int cbRef = callbacks.get(onNativeVideoNoAdAvailableCb).get(ad_zone_id);
                    tapsellCocos2DNativeVideoLuaListener.onNoAdAvailable(cbRef);
                    callbacks.get(onNativeVideoNoAdAvailableCb).remove(ad_zone_id);
                }
            }

            @Override
            public void onNoNetwork() {
                if (callbacks.get(onNativeVideoNoNetworkCb).containsKey(ad_zone_id)) {
                    int cbRef = callbacks.get(onNativeVideoNoNetworkCb).get(ad_zone_id);
                    tapsellCocos2DNativeVideoLuaListener.onNoNetwork(cbRef);
                    callbacks.get(onNativeVideoNoNetworkCb).remove(ad_zone_id);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (callbacks.get(onNativeVideoErrorCb).containsKey(ad_zone_id)) {
                    int cbRef = callbacks.get(onNativeVideoErrorCb).get(ad_zone_id);
                    tapsellCocos2DNativeVideoLuaListener.onError(errorMessage, cbRef);
                    callbacks.get(onNativeVideoErrorCb).remove(ad_zone_id);
                }
            }
        });
    }

    /**
     * Builds a standard banner view and overlays it on the activity inside a full-screen
     * FrameLayout. The work is posted to the main looper because Android views must be created and
     * attached on the UI thread. Each call adds another layer to the content view, and nothing
     * here removes earlier ones.
     */
    public void requestBannerAd(final Activity currentActivity, final String zoneId, final int type, final int verticalPosition, final int horizontalPosition) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // type is converted with TapsellBannerType.fromValue, and the view is given the
                // zone id directly.
                TapsellBannerView tapsellBannerView = new TapsellBannerView(currentActivity,
                        TapsellBannerType.fromValue(type),
                        zoneId);
                FrameLayout layout = new FrameLayout(currentActivity);
                // Only TOP gives top gravity; every other vertical code gives bottom. RIGHT and
                // LEFT pick their side and any other horizontal code centers. E.g. vertical 5 with
                // horizontal 3 gives BOTTOM|LEFT.
                int verticalGravity = verticalPosition == TOP ? Gravity.TOP : Gravity.BOTTOM;
                int horizontalGravity = horizontalPosition == RIGHT ? Gravity.RIGHT : (horizontalPosition == LEFT ? Gravity.LEFT : Gravity.CENTER);
                // The banner wraps its content and its gravity places it within the layer; the
                // layer matches its parent, so it spans the whole content area.
                layout.addView(tapsellBannerView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                verticalGravity | horizontalGravity));
                currentActivity.addContentView(layout,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                tapsellBannerView.setVisibility(View.VISIBLE);
                // Invalidates the content root so the newly added layer gets drawn.
                currentActivity.findViewById(android.R.id.content).invalidate();
            }
        });
    }

    /**
     * A null isDebug throws NullPointerException on unboxing before the controller is reached.
     */
    public void setDebugMode(Boolean isDebug) {
        TapsellPlatformController.setDebugMode(activity.getApplicationContext(), isDebug.booleanValue());
    }

    public boolean isDebugMode() {
        return TapsellPlatformController.isDebugMode(activity.getApplicationContext());
    }

    public void setAppUserId(String userId) {
        TapsellPlatformController.setAppUserId(activity.getApplicationContext(), userId);
    }

    public String getAppUserId() {
        return TapsellPlatformController.getAppUserId(activity.getApplicationContext());
    }

    public void setPermissionHandlerConfig(Integer config) {
        // A null config throws NullPointerException on unboxing.
        TapsellPlatformController.setPermissionHandlerConfig(activity, config.intValue());
    }

    public String getVersion() {
        return TapsellPlatformController.getVersion();
    }

    /**
     * The Integer is unboxed, so a null limit throws before the controller is reached; the value
     * itself is passed on unchecked.
     */
    public void setMaxAllowedBandwidthUsage(Integer maxBytes) {
        TapsellPlatformController.setMaxAllowedBandwidthUsage(activity, maxBytes.intValue());
    }

    public void setMaxAllowedBandwidthUsagePercentage(Integer maxBytesPercent) {
        TapsellPlatformController.setMaxAllowedBandwidthUsagePercentage(activity, maxBytesPercent.intValue());
    }

    public void clearBandwidthUsageConstrains() {
        TapsellPlatformController.clearBandwidthUsageConstrains(activity);
    }

    /**
     * Wraps s in double quotes and appends a comma when isComma is true. Backslashes are escaped
     * first, so the backslashes added for quotes and line breaks are not doubled again: a"b
     * becomes "a\"b", or "a\"b", with the comma. A null s yields the quoted text "null", because
     * string concatenation prints null.
     */
    private static String createJSParam(String s, boolean isComma) {
        String comma = isComma ? COMMA : "";
        // keep the value inside a single JS string literal
        String escaped = s == null ? null : s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        return "\"" + escaped + "\"" + comma;
    }

    /**
     * Serializes banner props with GsonHelper's custom Gson. The result is spliced unquoted into
     * the JS call as an object literal, after the comma from the zone parameter.
     */
    private static String createNativeBannerJSObject(NativeBannerAdProps nativeAdProps) {
        Gson gson = GsonHelper.getCustomGson();
        return gson.toJson(nativeAdProps);
    }

    private static String createNativeVideoJSObject(NativeVideoAdProps nativeAdProps) {
        Gson gson = GsonHelper.getCustomGson();
        return gson.toJson(nativeAdProps);
    }

    public class NativeVideoAdProps implements NoProguard, Serializable {
        @SerializedName("ad_id")
        private String ad_id;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        @SerializedName("icon_url")
        private String icon_url;
        @SerializedName("call_to_action_text")
        private String call_to_action_text;
        @SerializedName("video_url")
        private String video_url;

        /**
         * Parameters map in order onto the serialized fields; toActionText becomes
         * call_to_action_text and adId becomes ad_id.
         */
        public NativeVideoAdProps(String adId, String title, String description, String iconUrl, String toActionText, String video_url) {
            this.ad_id = adId;
            this.title = title;
            this.description = description;
            this.icon_url = iconUrl;
            this.call_to_action_text = toActionText;
            this.video_url = video_url;
        }

        public String getAd_id() {
            return ad_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getCall_to_action_text() {
            return call_to_action_text;
        }

        public String getVideo_url() {
            return video_url;
        }
    }

    /**
     * Carries one banner ad's fields to the game, with portrait and landscape image URLs in place
     * of the video URL. Serialization and direct field access work as for NativeVideoAdProps.
     */
    public class NativeBannerAdProps implements NoProguard, Serializable {
        @SerializedName("ad_id")
        private String ad_id;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        @SerializedName("icon_url")
        private String icon_url;
        @SerializedName("call_to_action_text")
        private String call_to_action_text;
        @SerializedName("portrait_static_image_url")
        private String portrait_static_image_url;
        @SerializedName("landscape_static_image_url")
        private String landscape_static_image_url;

        /**
         * Parameters map in order onto the serialized fields; portraitImage and landscapeImage
         * become the two static image URL fields.
         */
        public NativeBannerAdProps(String adId, String title, String description, String iconUrl, String toActionText, String portraitImage, String landscapeImage) {
            this.ad_id = adId;
            this.title = title;
            this.description = description;
            this.icon_url = iconUrl;
            this.call_to_action_text = toActionText;
            this.portrait_static_image_url = portraitImage;
            this.landscape_static_image_url = landscapeImage;
        }

        public String getAd_id() {
            return ad_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getCall_to_action_text() {
            return call_to_action_text;
        }

        public String getPortrait_static_image_url() {
            return portrait_static_image_url;
        }

        public String getLandscape_static_image_url() {
            return landscape_static_image_url;
        }
    }
}
