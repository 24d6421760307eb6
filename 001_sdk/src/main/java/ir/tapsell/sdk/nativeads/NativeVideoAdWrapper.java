package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

import java.io.Serializable;

/**
 * A native video handed to a host, with the states the host's bridge has reported for it.
 */
public class NativeVideoAdWrapper implements Serializable {
    private NativeVideoAdSuggestion adSuggestion;
    private boolean doingStateReported;
    private boolean doneStateReported;

    public NativeVideoAdSuggestion getAdSuggestion() {
        return adSuggestion;
    }

    public void setAdSuggestion(NativeVideoAdSuggestion adSuggestion) {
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
