/*
 * Gates all Android log output behind one flag, set by setShallLog or loaded once from the stored
 * debug mode on the first log call. Each level has a form that uses a tag chosen from the build
 * variant, and a form that takes an explicit tag. Only error messages are split into
 * 1000-character chunks.
 */
package ir.tapsell.sdk.logger;

import android.util.Log;

import ir.tapsell.sdk.TapsellSharedPreferences;
import ir.tapsell.sdk.build.BuildVariants;

public class Logger {
    /**
     * Boolean rather than boolean, so null can mean the flag has not been determined yet.
     */
    private static Boolean shall_log = null;

    public static void setShallLog(boolean log) {
        shall_log = log;
    }

    private static boolean shallLog() {
        if (shall_log == null) {
            // Read once with a null context and cached, so later preference changes have no
            // effect; only setShallLog can change the flag afterwards.
            shall_log = TapsellSharedPreferences.getInstance().getDebugMode(null);
        }
        return shall_log;

    }

    /**
     * Fixed at class load time. The variants are checked in order and the first match wins,
     * otherwise the tag is "Tapsell".
     */
    private static final String defaultTag = BuildVariants.isB4ABuild() ? "B4A" :
            BuildVariants.isReactNativeBuild() ? "ReactNative" : BuildVariants.isXamarinBuild() ? "Xamarin" :
                    BuildVariants.isUnrealEngineBuild() ? "UnrealEngine" : "Tapsell";

    public static void LogError(String message) {
        LogError(defaultTag, message);
    }

    public static void LogError(String title, String message) {
        if (shallLog()) {
            int maxLogSize = 1000;
            // For example, 2500 characters gives i from 0 to 2 and the chunks 0–1000, 1000–2000
            // and 2000–2500. With exactly 2000 characters, the third pass logs an empty chunk.
            for (int i = 0; i <= message.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i + 1) * maxLogSize;
                end = end > message.length() ? message.length() : end;
                Log.e(title, message.substring(start, end));
            }
        }
    }

    public static void LogInfo(String message) {
        LogInfo(defaultTag, message);
    }

    public static void LogInfo(String title, String message) {
        if (shallLog()) {
            Log.i(title, message);
        }
    }

    public static void LogWarn(String message) {
        LogWarn(defaultTag, message);
    }

    public static void LogWarn(String title, String message) {
        if (shallLog()) {
            Log.w(title, message);
        }
    }

    public static void LogDebug(String message) {
        LogDebug(defaultTag, message);
    }

    public static void LogDebug(String title, String message) {
        if (shallLog()) {
            Log.d(title, message);
        }
    }

    public static void LogVerbose(String message) {
        LogVerbose(defaultTag, message);
    }

    public static void LogVerbose(String title, String message) {
        if (shallLog()) {
            Log.v(title, message);
        }
    }
}
