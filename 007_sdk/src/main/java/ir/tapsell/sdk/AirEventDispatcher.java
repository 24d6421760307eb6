package ir.tapsell.sdk;

import com.adobe.fre.FREContext;

import ir.tapsell.sdk.events.AirAdEvents;

/**
 * Forwards ad events to an Adobe AIR extension context as asynchronous status events. The event
 * names are the codes the ActionScript side listens for.
 */
public class AirEventDispatcher {

    /**
     * Must be set before any dispatch method runs, because each one calls it directly.
     */
    public static FREContext context;

    public static void dispatchAdShowFinished(AirAdEvents.AirAdShowResult result) {
        context.dispatchStatusEventAsync("TSDirectOnAdShowFinished", result.getEventData());
    }

    public static void dispatchAdAvailable(AirAdEvents.AirAdInfo info) {
        context.dispatchStatusEventAsync("TSDirectOnAdAvailable", info.getEventData());
    }

    public static void dispatchError(AirAdEvents.AirAdError info) {
        context.dispatchStatusEventAsync("TSDirectOnError", info.getEventData());
    }

    /**
     * No-ad and no-network events send the bare zone id as the payload instead of event data.
     */
    public static void dispatchNoAdAvailable(String zoneId) {
        context.dispatchStatusEventAsync("TSDirectOnNoAdAvailable", zoneId);
    }

    public static void dispatchNoNetwork(String zoneId) {
        context.dispatchStatusEventAsync("TSDirectOnNoNetwork", zoneId);
    }

    public static void dispatchExpiring(AirAdEvents.AirAdInfo info) {
        context.dispatchStatusEventAsync("TSDirectOnExpiring", info.getEventData());
    }

    public static void dispatchOpened(AirAdEvents.AirAdInfo info) {
        context.dispatchStatusEventAsync("TSDirectOnOpened", info.getEventData());
    }

    public static void dispatchClosed(AirAdEvents.AirAdInfo info) {
        context.dispatchStatusEventAsync("TSDirectOnClosed", info.getEventData());
    }
}
