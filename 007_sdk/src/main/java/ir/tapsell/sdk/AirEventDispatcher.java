/*
 * Sends ad lifecycle events to the Adobe AIR side as asynchronous status events through one shared
 * FREContext, each tagged with a fixed event code.
 */
package ir.tapsell.sdk;

import com.adobe.fre.FREContext;

import ir.tapsell.sdk.build.AdRequestModels;

public class AirEventDispatcher {

    /**
     * Must be assigned before any dispatch method runs, since every method calls it directly.
     */
    public static FREContext context;

    public static void dispatchAdShowFinished(AdRequestModels.CompletionRequest result) {
        // The level argument carries the model serialized by toJson.
        context.dispatchStatusEventAsync("TSDirectOnAdShowFinished", result.toJson());
    }

    public static void dispatchAdAvailable(AdRequestModels.AdRequest info) {
        context.dispatchStatusEventAsync("TSDirectOnAdAvailable", info.toJson());
    }

    public static void dispatchError(AdRequestModels.ErrorResponse info) {
        context.dispatchStatusEventAsync("TSDirectOnError", info.toJson());
    }

    /**
     * Cases without a model pass the bare zone id as the level.
     */
    public static void dispatchNoAdAvailable(String zoneId) {
        context.dispatchStatusEventAsync("TSDirectOnNoAdAvailable", zoneId);
    }

    public static void dispatchNoNetwork(String zoneId) {
        context.dispatchStatusEventAsync("TSDirectOnNoNetwork", zoneId);
    }

    public static void dispatchExpiring(AdRequestModels.AdRequest info) {
        context.dispatchStatusEventAsync("TSDirectOnExpiring", info.toJson());
    }

    public static void dispatchOpened(AdRequestModels.AdRequest info) {
        context.dispatchStatusEventAsync("TSDirectOnOpened", info.toJson());
    }

    public static void dispatchClosed(AdRequestModels.AdRequest info) {
        context.dispatchStatusEventAsync("TSDirectOnClosed", info.toJson());
    }
}
