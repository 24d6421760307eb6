package ir.tapsell.sdk;

/**
 * Declares no members, so implementing it adds no methods to a class.
 */
public interface NoProguardB4A {
    //It is just a marker interface
}
