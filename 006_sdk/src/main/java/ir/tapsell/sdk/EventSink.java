/*
 * Receives values unpacked by EventFacade: completion and reward flags, zone and ad ids, error
 * text and messages.
 */
package ir.tapsell.sdk;

public interface EventSink {
    void recordEventSink(String zoneId, String adId, boolean completed, boolean rewarded);

    void recordPairSink(String zoneId, String adId);

    void recordSecondarySink(String zoneId, String error);

    void recordMessageSink(String message);

    void recordNoteSink(String s);

    void recordTaggedSink(String zoneId, String adId);
}
