/*
 * Writes debug output only when debug mode is on, loading the flag from preferences on first use
 * unless setEnabled has already set it. Unity builds send each message to the TapsellManager
 * object. Other builds write to logcat, splitting errors into 1000-character chunks.
 */
package ir.tapsell.sdk.logging;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.build.BuildVariants;

public class DebugLog {
    /**
     * Chosen once, at class load, from the build variant.
     */
    private static final String tag = BuildVariants.isB4ABuild() ? "B4A" : "Tapsell";
    /**
     * Null means the flag has not been loaded yet. After the first load, later changes to the
     * stored preference are not seen unless setEnabled is called.
     */
    private static Boolean enabled = null;

    public static final void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    private static boolean isEnabled() {
        if (enabled == null) {
            enabled = TapsellSharedPreferences.getInstance().getDebugMode(null);
        }
        return enabled;
    }

    public static void logError(String text) {
        if (isEnabled())
            logErrorTagged(tag, text);
    }

    public static void logErrorTagged(String tag, String text) {
        if (isEnabled()) {
            if (BuildVariants.isUnityBuild()) {
                // Unity receives the whole text unchunked.
                UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", text);
            } else {
                // logcat truncates long messages, so log in chunks
                int max = 1000;
                // For example, 2500 characters give i = 0, 1, 2 and chunks [0,1000), [1000,2000)
                // and [2000,2500).
                for (int i = 0; i <= text.length() / max; i++) {
                    int start = i * max;
                    int end = (i + 1) * max;
                    end = end > text.length() ? text.length() : end;
                    Log.e(tag, text.substring(start, end));
                }
            }
        }
    }

    public static void logWarning(String text) {
        if (isEnabled())
            logWarningTagged(tag, text);
    }

    public static void logWarningTagged(String tag, String text) {
        if (isEnabled()) {
            if (BuildVariants.isUnityBuild()) {
                UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", text);
            } else {
                // Warnings are not chunked, unlike errors.
                Log.w(tag, text);
            }
        }
    }
}
