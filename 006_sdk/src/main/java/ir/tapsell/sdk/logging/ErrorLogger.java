/*
 * Turns a throwable into its stack trace text and logs it as a warning through DebugLog, so
 * nothing appears unless debug mode is on.
 */
package ir.tapsell.sdk.logging;

import android.util.Log;

public class ErrorLogger {
    public static void logError(String tag, Throwable error) {
        String logTxt = Log.getStackTraceString(error);
        DebugLog.logWarningTagged(tag, logTxt);
    }

    public static void logError(Throwable error) {
        String logTxt = Log.getStackTraceString(error);
        DebugLog.logWarning(logTxt);
    }
}
