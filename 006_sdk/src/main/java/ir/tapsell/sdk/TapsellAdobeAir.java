package ir.tapsell.sdk;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import ir.tapsell.sdk.logging.DebugLog;
import ir.tapsell.sdk.build.AdRequestModels;

public class TapsellAdobeAir implements FREExtension, NoProguardAdobeAir {

    /**
     * Static, so every context and callback shares one value.
     */
    public static Context appContext;
    /**
     * Not assigned in this class. Every on* method dereferences it, so it must be set before any
     * callback runs, or a NullPointerException is thrown.
     */
    public static FREContext extensionContext;

    @Override
    public void initialize() {
        DebugLog.logError("Air SDK Initialized");
    }

    @Override
    public FREContext createContext(String s) {
        return new TapsellAdobeAirContext();
    }

    @Override
    public void dispose() {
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

    public static void onNativeBannerAdAvailable(String zoneId, String nativeBannerFilePath) {
        // Packs the zone id and file path into an AdRequest so this event carries JSON like the
        // other available events.
        AdRequestModels.AdRequest adRequest =
                new AdRequestModels.AdRequest(zoneId, nativeBannerFilePath);
        extensionContext.dispatchStatusEventAsync("TSNativeBannerOnAdAvailable",
                adRequest.toJson());
    }

    public static void onNoNativeBannerAdAvailable(String zoneId) {
        extensionContext.dispatchStatusEventAsync("TSNativeBannerOnNoAdAvailable",
                zoneId);
    }

    public static void onNativeVideoAdAvailable(String zoneId, String nativeVideoUrl) {
        AdRequestModels.AdRequest adRequest =
                new AdRequestModels.AdRequest(zoneId, nativeVideoUrl);
        extensionContext.dispatchStatusEventAsync("TSNativeVideoOnAdAvailable",
                adRequest.toJson());
    }

    public static void onNoNativeVideoAdAvailable(String zoneId) {
        extensionContext.dispatchStatusEventAsync("TSNativeVideoOnNoAdAvailable",
                zoneId);
    }
}
