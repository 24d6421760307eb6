/*
 * Holds display options for an ad as plain mutable fields with defaults: a retry count of 2 and
 * three flags that start false.
 */
package ir.tapsell.sdk;

public class AdShowSettings {

    private int maxRetries = 2;

    private boolean muted = false;

    private boolean fullscreen = false;

    private boolean rewarded = false;


    public int getMaxRetries() {
        return this.maxRetries;
    }


    /**
     * Stores the value as given, with no check, so zero or negative counts are kept unchanged.
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }


    public boolean isMuted() {
        return this.muted;
    }


    public void setMuted(boolean muted) {
        this.muted = muted;
    }


    public boolean isFullscreen() {
        return this.fullscreen;
    }


    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }


    public boolean isRewarded() {
        return rewarded;
    }


    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

}
