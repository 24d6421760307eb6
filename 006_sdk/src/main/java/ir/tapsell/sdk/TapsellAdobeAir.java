package ir.tapsell.sdk;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import ir.tapsell.sdk.logger.Logger;
import ir.tapsell.sdk.build.AdRequestModels;

/**
 * The AIR extension and the AIR host's sink: each direct ad event from TapsellEventBus goes on to
 * ActionScript through its static on* method.
 */
public class TapsellAdobeAir extends TapsellEmptyDirectAdRequestManager implements FREExtension, NoProguardAdobeAir {

    /**
     * Static, so every context and callback shares one value.
     */
    public static Context appContext;
    /**
     * Set by every Air* function. Every on* method dereferences it, so it must be set before any
     * callback runs, or a NullPointerException is thrown.
     */
    public static FREContext extensionContext;

    @Override
    public void initialize() {
        TapsellInjector.setDirectCommunicationService(this);
        Logger.LogError("Air SDK Initialized");
    }

    @Override
    public FREContext createContext(String s) {
        return new TapsellAdobeAirContext();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
        TapsellExtraPlatforms.removeCachedAd(ad);
        onAdShowFinished(new AdRequestModels.CompletionRequest(zoneId, ad.getId(), completed, ad.isRewardedAd()));
    }

    @Override
    public void onDirectAdAvailable(String zoneId, TapsellAd ad) {
        // Cached first, so showAd finds the ad by the id ActionScript receives.
        TapsellExtraPlatforms.cacheAd(ad);
        onAdAvailable(new AdRequestModels.AdRequest(zoneId, ad.getId()));
    }

    @Override
    public void onDirectError(String zoneId, String error) {
        onError(new AdRequestModels.ErrorResponse(zoneId, error));
    }

    @Override
    public void onDirectNoAdAvailable(String zoneId) {
        onNoAdAvailable(zoneId);
    }

    @Override
    public void onDirectNoNetwork(String zoneId) {
        onNoNetwork(zoneId);
    }

    @Override
    public void onDirectAdExpiring(String zoneId, TapsellAd ad) {
        TapsellExtraPlatforms.removeCachedAd(ad);
        onExpiring(new AdRequestModels.AdRequest(zoneId, ad.getId()));
    }

    /**
     * Opened and closed go to ActionScript through AirEventDispatcher, on the context the Air*
     * functions set.
     */
    @Override
    public void onDirectAdOpened(String adId, TapsellAd ad) {
        AirEventDispatcher.context = extensionContext;
        AirEventDispatcher.dispatchOpened(new AdRequestModels.AdRequest(ad.getZoneId(), adId));
    }

    @Override
    public void onDirectAdClosed(String adId, TapsellAd ad) {
        AirEventDispatcher.context = extensionContext;
        AirEventDispatcher.dispatchClosed(new AdRequestModels.AdRequest(ad.getZoneId(), adId));
    }

    /**
     * Event codes must match the listeners on the ActionScript side exactly. Renaming one silently
     * drops that event.
     */
    public static void onAdShowFinished(AdRequestModels.CompletionRequest completionRequest) {
        extensionContext.dispatchStatusEventAsync("TSDirectOnAdShowFinished",
                completionRequest.toJson());
    }

    public static void onAdAvailable(AdRequestModels.AdRequest adRequest) {
        extensionContext.dispatchStatusEventAsync("TSDirectOnAdAvailable",
                adRequest.toJson());
    }

    public static void onError(AdRequestModels.ErrorResponse errorResponse) {
        extensionContext.dispatchStatusEventAsync("TSDirectOnError",
                errorResponse.toJson());
    }

    /**
     * No-ad and no-network events carry the raw zone id, not JSON.
     */
    public static void onNoAdAvailable(String zoneId) {
        extensionContext.dispatchStatusEventAsync("TSDirectOnNoAdAvailable",
                zoneId);
    }

    public static void onNoNetwork(String zoneId) {
        extensionContext.dispatchStatusEventAsync("TSDirectOnNoNetwork",
                zoneId);
    }

    public static void onExpiring(AdRequestModels.AdRequest adRequest) {
        extensionContext.dispatchStatusEventAsync("TSDirectOnExpiring",
                adRequest.toJson());
    }

    public static void onNativeBannerAdAvailable(String zoneId, String adId) {
        // Packs the zone id and ad id into an AdRequest so this event carries JSON like the
        // other available events.
        AdRequestModels.AdRequest adRequest =
                new AdRequestModels.AdRequest(zoneId, adId);
        extensionContext.dispatchStatusEventAsync("TSNativeBannerOnAdAvailable",
                adRequest.toJson());
    }

    public static void onNoNativeBannerAdAvailable(String zoneId) {
        extensionContext.dispatchStatusEventAsync("TSNativeBannerOnNoAdAvailable",
                zoneId);
    }

    public static void onNativeVideoAdAvailable(String zoneId, String adId) {
        AdRequestModels.AdRequest adRequest =
                new AdRequestModels.AdRequest(zoneId, adId);
        extensionContext.dispatchStatusEventAsync("TSNativeVideoOnAdAvailable",
                adRequest.toJson());
    }

    public static void onNoNativeVideoAdAvailable(String zoneId) {
        extensionContext.dispatchStatusEventAsync("TSNativeVideoOnNoAdAvailable",
                zoneId);
    }
}
