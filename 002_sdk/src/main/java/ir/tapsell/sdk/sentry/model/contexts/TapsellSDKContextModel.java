package ir.tapsell.sdk.sentry.model.contexts;

/**
 * The tapsell_sdk section of the contexts. Its callers in the build use it as a type only.
 */
public class TapsellSDKContextModel {
}
