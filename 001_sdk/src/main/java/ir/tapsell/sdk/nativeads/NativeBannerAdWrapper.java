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

    public NativeBannerAdSuggestion getAdSuggestion() {
        return adSuggestion;
    }

    public void setAdSuggestion(NativeBannerAdSuggestion adSuggestion) {
        this.adSuggestion = adSuggestion;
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
}
