/*
 * Passes AdResponseModels data to one static LogSink as plain zone, ad, error and message values.
 * Each method returns without effect while the sink is null, and methods taking a model also
 * ignore a null model.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.build.AdResponseModels;

public class LogFacade {
    /**
     * Shared by all log methods; while it is null, every logging call is dropped.
     */
    private static LogSink logSink;

    public static void logEntry(AdResponseModels.CompletionInfo completionInfo) {
        if (logSink != null && completionInfo != null) {
            logSink.recordEvent(completionInfo.getZoneId(), completionInfo.getAdId(), completionInfo.isCompleted(), completionInfo.isRewarded());
        }
    }

    public static void logStringPair(AdResponseModels.AdInfo adInfo) {
        if (logSink != null && adInfo != null) {
            logSink.recordPair(adInfo.getZoneId(), adInfo.getAdId());
        }
    }

    public static void logSecondaryPair(AdResponseModels.ErrorInfo errorInfo) {
        if (logSink != null && errorInfo != null) {
            logSink.recordSecondary(errorInfo.getZoneId(), errorInfo.getError());
        }
    }

    public static void logMessage(String message) {
        if (logSink != null) {
            logSink.recordMessage(message);
        }
    }

    public static void logNote(String s) {
        if (logSink != null) {
            logSink.recordNote(s);
        }
    }

    /**
     * Takes the same AdInfo as logStringPair but routes it to recordTagged.
     */
    public static void logTaggedPair(AdResponseModels.AdInfo adInfo) {
        if (logSink != null && adInfo != null) {
            logSink.recordTagged(adInfo.getZoneId(), adInfo.getAdId());
        }
    }
}
