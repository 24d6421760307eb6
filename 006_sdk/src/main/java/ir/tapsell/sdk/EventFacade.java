/*
 * Unpacks AdEventModels objects into zone, ad, error and message values and passes them to a
 * single static EventSink. Calls are skipped while the sink is null, and those taking a model also
 * skip a null model.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.build.AdEventModels;

public class EventFacade {
    /**
     * Read by all dispatch methods; a null sink turns each of them into a no-op.
     */
    private static EventSink sink;

    public static void dispatchEntry(AdEventModels.RewardState rewardState) {
        if (sink != null && rewardState != null) {
            sink.recordEventSink(rewardState.getZoneId(), rewardState.getAdId(), rewardState.isCompleted(), rewardState.isRewarded());
        }
    }

    public static void dispatchStringPair(AdEventModels.AdDetail adDetail) {
        if (sink != null && adDetail != null) {
            sink.recordPairSink(adDetail.getZoneId(), adDetail.getAdId());
        }
    }

    public static void dispatchSecondaryPair(AdEventModels.ErrorDetail errorDetail) {
        if (sink != null && errorDetail != null) {
            sink.recordSecondarySink(errorDetail.getZoneId(), errorDetail.getError());
        }
    }

    public static void dispatchMessage(String s) {
        if (sink != null) {
            sink.recordMessageSink(s);
        }
    }

    public static void dispatchNote(String s) {
        if (sink != null) {
            sink.recordNoteSink(s);
        }
    }

    /**
     * Same input as dispatchStringPair, but routed to recordTaggedSink instead.
     */
    public static void dispatchTaggedPair(AdEventModels.AdDetail adDetail) {
        if (sink != null && adDetail != null) {
            sink.recordTaggedSink(adDetail.getZoneId(), adDetail.getAdId());
        }
    }
}
