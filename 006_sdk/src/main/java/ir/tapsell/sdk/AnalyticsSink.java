/*
 * Receives analytics values unpacked by AnalyticsFacade: completion and reward flags, zone and ad
 * ids, errors and free-text messages.
 */
package ir.tapsell.sdk;

public interface AnalyticsSink {
    void trackEventSink(String zoneId, String adId, boolean completed, boolean rewarded);

    void trackPairSink(String zoneId, String adId);

    void trackSecondarySink(String zoneId, String error);

    void trackMessageSink(String message);

    void trackNoteSink(String s);

    void trackTaggedSink(String zoneId, String adId);
}
