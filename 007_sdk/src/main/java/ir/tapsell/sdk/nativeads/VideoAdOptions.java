package ir.tapsell.sdk.nativeads;

/**
 * How a native video plays in place: started when it comes into view, opened full screen when
 * tapped.
 */
public class VideoAdOptions {
    private boolean autoStartVideo;
    private boolean fullScreenOnClick;

    public boolean isAutoStartVideo() {
        return autoStartVideo;
    }

    public void setAutoStartVideo(boolean autoStartVideo) {
        this.autoStartVideo = autoStartVideo;
    }

    public boolean isFullScreenOnClick() {
        return fullScreenOnClick;
    }

    public void setFullScreenOnClick(boolean fullScreenOnClick) {
        this.fullScreenOnClick = fullScreenOnClick;
    }
}
