package ir.tapsell.sdk.nativeads.views.videoplayer;

/**
 * Playback events of a TapsellNativeVideoPlayer, on the main thread. progress is a percentage.
 */
public interface VideoPlayerCallback {
    void onStart(TapsellNativeVideoPlayer player);

    void onPrepared(TapsellNativeVideoPlayer player);

    void onPause(TapsellNativeVideoPlayer player);

    void onResume(TapsellNativeVideoPlayer player);

    void onProgress(TapsellNativeVideoPlayer player, int progress);

    void onError(TapsellNativeVideoPlayer player, Exception e);

    void onComplete(TapsellNativeVideoPlayer player);

    void onClick(TapsellNativeVideoPlayer player);
}
