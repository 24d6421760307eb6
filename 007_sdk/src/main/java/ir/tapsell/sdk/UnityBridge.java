package ir.tapsell.sdk;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.internal.events.AdEvent;
import ir.tapsell.sdk.internal.events.ErrorEvent;
import ir.tapsell.sdk.internal.events.NoAdEvent;
import ir.tapsell.sdk.internal.events.ShowFinishedEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Forwards SDK events to Unity through UnitySendMessage on the GameObject named TapsellManager,
 * passing each event's message string.
 */
public class UnityBridge {

    private static final Map<String, Object> cache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Unity looks up the receiver by GameObject and method name at runtime, so renaming either
     * side breaks delivery without a compile error.
     */
    public static void sendAdAvailable(AdEvent adEvent) {
        String data = adEvent.getMessage();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdAvailable", data);
    }


    public static void sendError(ErrorEvent errorEvent) {
        String data = errorEvent.getMessage();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyError", data);
    }


    public static void sendNoAdAvailable(NoAdEvent noAdEvent) {
        String data = noAdEvent.getMessage();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoAdAvailable", data);
    }


    /**
     * Takes a NoAdEvent like sendNoAdAvailable but calls the separate NotifyNoNetwork method.
     */
    public static void sendNoNetwork(NoAdEvent noAdEvent) {
        String data = noAdEvent.getMessage();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoNetwork", data);
    }


    public static void sendAdExpiring(AdEvent adEvent) {
        String data = adEvent.getMessage();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyExpiring", data);
    }


    public static void sendAdClosed(AdEvent adEvent) {
        String data = adEvent.getMessage();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyClosed", data);
    }


    public static void sendAdOpened(AdEvent adEvent) {
        String data = adEvent.getMessage();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyOpened", data);
    }


    public static void sendAdShowFinished(ShowFinishedEvent showFinishedEvent) {
        String data = showFinishedEvent.getMessage();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdShowFinished", data);
    }


    /**
     * The lower-case debugLog must match the Unity method name exactly.
     */
    public static void logDebug(String message) {
        UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", message);
    }
}
