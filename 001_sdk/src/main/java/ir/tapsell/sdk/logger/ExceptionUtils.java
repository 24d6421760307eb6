/*
 * Writes a throwable's stack trace as a warning through Logger, shown only when logging is on.
 */
package ir.tapsell.sdk.logger;

import android.util.Log;

public class ExceptionUtils {
    public static void sendStackTraceToLog(String title, Throwable e) {
        Logger.LogWarn(title, Log.getStackTraceString(e));
    }

    public static void sendStackTraceToLog(Throwable e) {
        Logger.LogWarn(Log.getStackTraceString(e));
    }
}
