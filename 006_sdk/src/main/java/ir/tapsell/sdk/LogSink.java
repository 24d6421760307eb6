/*
 * Receives values unpacked by LogFacade: zone and ad ids, completion and reward flags, error text
 * and messages.
 */
package ir.tapsell.sdk;

public interface LogSink {
    void recordEvent(String zoneId, String adId, boolean completed, boolean rewarded);

    void recordPair(String zoneId, String adId);

    void recordSecondary(String zoneId, String error);

    void recordMessage(String message);

    void recordNote(String s);

    void recordTagged(String zoneId, String adId);
}
