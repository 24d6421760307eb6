package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeBannerAdSuggestion;

import java.io.Serializable;

/**
 * A native banner handed to a host, with the states the host's bridge has reported for it.
 */
public class NativeBannerAdWrapper implements Serializable {
    private NativeBannerAdSuggestion adSuggestion;
    private boolean doingStateReported;
    private boolean doneStateReported;
    private boolean filledStateReported;
    private long totalTimeOnScreen;
    private boolean totalTimeCountdownStarted;

    public NativeBannerAdSuggestion getAdSuggestion() {
        return adSuggestion;
    }

    public void setAdSuggestion(NativeBannerAdSuggestion adSuggestion) {
        this.adSuggestion = adSuggestion;
    }

    public boolean isDoingStateReported() {
        return doingStateReported;
    }

    public void setDoingStateReported(boolean doingStateReported) {
        this.doingStateReported = doingStateReported;
    }

    public boolean isDoneStateReported() {
        return doneStateReported;
    }

    public void setDoneStateReported(boolean doneStateReported) {
        this.doneStateReported = doneStateReported;
    }

    public boolean isFilledStateReported() {
        return filledStateReported;
    }

    public void setFilledStateReported(boolean filledStateReported) {
        this.filledStateReported = filledStateReported;
    }

    public long getTotalTimeOnScreen() {
        return totalTimeOnScreen;
    }

    public void setTotalTimeOnScreen(long totalTimeOnScreen) {
        this.totalTimeOnScreen = totalTimeOnScreen;
    }

    public boolean isTotalTimeCountdownStarted() {
        return totalTimeCountdownStarted;
    }

    public void setTotalTimeCountdownStarted(boolean totalTimeCountdownStarted) {
        this.totalTimeCountdownStarted = totalTimeCountdownStarted;
    }
}
