package ir.tapsell.sdk;

/**
 * Declares no members, so implementing it adds no methods to a class.
 */
public interface NoProguardAdobeAir {
    //It is just a marker interface
}
