package ir.tapsell.sdk.streamCacher;

/**
 * The cacheable information a SourceInfoStorage keeps per url. Its callers use it as a type only.
 */
public class SourceInfo {
}
