/*
 * Relays ad events from the Java side to Unity by calling UnityPlayer.UnitySendMessage on the game
 * object named TapsellManager. Each event method turns its payload into a JSON string with toJson
 * and passes it as the one message argument, so the Unity receiver must parse JSON; logDebug alone
 * sends its text unchanged. The methods are static and share no state.
 */
package ir.tapsell.sdk;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.build.AdRewardModels.AdPayload;
import ir.tapsell.sdk.build.AdRewardModels.ErrorPayload;
import ir.tapsell.sdk.build.AdRewardModels.ZoneRequest;
import ir.tapsell.sdk.build.AdRewardModels.CompletionPayload;

public class UnityBridge {

    /**
     * The object and method names are matched by string on the Unity side, so renaming either end
     * stops delivery.
     */
    public static void sendAdAvailable(AdPayload adEvent) {
        String data = adEvent.toJson();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdAvailable", data);
    }


    public static void sendError(ErrorPayload errorEvent) {
        String data = errorEvent.toJson();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyError", data);
    }


    public static void sendNoAdAvailable(ZoneRequest noAdEvent) {
        String data = noAdEvent.toJson();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoAdAvailable", data);
    }


    /**
     * Takes the same payload as sendNoAdAvailable but calls the separate NotifyNoNetwork method.
     */
    public static void sendNoNetwork(ZoneRequest noAdEvent) {
        String data = noAdEvent.toJson();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoNetwork", data);
    }


    /**
     * The receiver is NotifyExpiring, not NotifyAdExpiring, as with NotifyClosed and NotifyOpened
     * below.
     */
    public static void sendAdExpiring(AdPayload adEvent) {
        String data = adEvent.toJson();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyExpiring", data);
    }


    public static void sendAdClosed(AdPayload adEvent) {
        String data = adEvent.toJson();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyClosed", data);
    }


    public static void sendAdOpened(AdPayload adEvent) {
        String data = adEvent.toJson();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyOpened", data);
    }


    public static void sendAdShowFinished(CompletionPayload showFinishedEvent) {
        String data = showFinishedEvent.toJson();
        UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdShowFinished", data);
    }


    public static void logDebug(String message) {
        // Sends plain text rather than JSON, to a receiver whose name starts in lowercase,
        // debugLog.
        UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", message);
    }
}
