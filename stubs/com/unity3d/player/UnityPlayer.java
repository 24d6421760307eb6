/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (from Unity's Android classes.jar, which is
 * not on Maven), with only the members the SDK calls. It is not part of the SDK. Each message sent
 * to the game is recorded so a run can print it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** The game's activity; the host sets it. */
    public static Activity currentActivity;

    /** One UnitySendMessage call. */
    public static final class Message {
        public final String gameObject, methodName, message;

        Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + methodName + "(" + message + ")";
        }
    }

    /** Every message so far, oldest first; the SDK may send from any thread. */
    public static final List<Message> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(new Message(gameObject, methodName, message));
    }
}
