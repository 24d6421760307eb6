/*
 * Static wrappers that unpack ad-state models into plain zone, ad, error and message values and
 * pass them to one AnalyticsSink. Each call does nothing while the sink is null, and calls that
 * take a model also skip a null model.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.build.AdStateModels;

public class AnalyticsFacade {
    /**
     * Shared by all track methods; while it is null, every track call returns without effect.
     */
    private static AnalyticsSink analyticsSink;

    public static void trackEntry(AdStateModels.CompletedState completedState) {
        if (analyticsSink != null && completedState != null) {
            analyticsSink.trackEventSink(completedState.getZoneId(), completedState.getAdId(), completedState.isCompleted(), completedState.isRewarded());
        }
    }

    public static void trackStringPair(AdStateModels.AdState adState) {
        if (analyticsSink != null && adState != null) {
            analyticsSink.trackPairSink(adState.getZoneId(), adState.getAdId());
        }
    }

    public static void trackSecondaryPair(AdStateModels.ErrorState errorState) {
        if (analyticsSink != null && errorState != null) {
            analyticsSink.trackSecondarySink(errorState.getZoneId(), errorState.getError());
        }
    }

    public static void trackMessage(String s) {
        if (analyticsSink != null) {
            analyticsSink.trackMessageSink(s);
        }
    }

    public static void trackNote(String s) {
        if (analyticsSink != null) {
            analyticsSink.trackNoteSink(s);
        }
    }

    /**
     * Takes the same AdState as trackStringPair but routes it to trackTaggedSink instead of
     * trackPairSink.
     */
    public static void trackTaggedPair(AdStateModels.AdState adState) {
        if (analyticsSink != null && adState != null) {
            analyticsSink.trackTaggedSink(adState.getZoneId(), adState.getAdId());
        }
    }
}
