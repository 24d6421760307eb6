/*
 * Declares one accessor through which implementers supply a TapsellDirectCommunicationService.
 */
package ir.tapsell.sdk;

public interface ITapsellInjector {
    TapsellDirectCommunicationService getDirectCommunicationService();
}
