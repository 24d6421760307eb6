package ir.tapsell.sdk;

/**
 * Placeholder class
 */
public class TapsellPlaceholder {
}
