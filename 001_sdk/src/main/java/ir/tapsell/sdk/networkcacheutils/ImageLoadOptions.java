package ir.tapsell.sdk.networkcacheutils;

/**
 * The load options a LoadableImage carries. Its callers use it as a type only.
 */
public class ImageLoadOptions {
}
