package ir.tapsell.sdk;

/**
 * Marker for classes whose names and members must survive code shrinking: hosts call them by name.
 */
public interface NoProguard {
}
