/*
 * Extends BaseAdState with a stored suggestion, a long timestamp and a consumed flag, each set
 * only through a plain setter that checks neither order nor value.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remotemodels.submodels.NativeVideoAdSuggestion;

import java.io.Serializable;

/**
 * Holds one NativeVideoAdSuggestion with a timestamp and a consumed flag, which stay 0 and false until set.
 */
public class TimedAdHolder extends BaseAdState<NativeVideoAdSuggestion> implements Serializable {
	private NativeVideoAdSuggestion ad;
	private boolean consumed;
	private long timestamp;

	{
		shown = false;
		clicked = false;
		closed = false;
		timestamp = 0L;
		consumed = false;
	}

	public NativeVideoAdSuggestion getAd() {
		return ad;
	}

	public void setAd(final NativeVideoAdSuggestion ad) {
		this.ad = ad;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean getConsumed() {
		return consumed;
	}

	public void setConsumed(final boolean consumed) {
		this.consumed = consumed;
	}
}
