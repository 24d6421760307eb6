package ir.tapsell.sdk;

/**
 * Each call builds a new TapsellB4A, but events from all of them reach the same static listener.
 */
public class TapsellInjector implements NoProguard {
    public DirectCommunicationService getDirectCommunicationService() {
        return new TapsellB4A();
    }
}
