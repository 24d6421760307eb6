/*
 * Declares no members, so it behaves exactly as a plain Thread.
 */
package ir.tapsell.sdk.core;

public class TapsellAdSuggestionStateUpdaterThread extends Thread {
}
