/*
 * Serializable base for an ad's display state. It holds three flags that record whether the ad was
 * shown, clicked and closed. Each flag starts false and changes only through its plain setter, and
 * subclasses add the ad itself.
 */
package ir.tapsell.sdk.nativeads;

import ir.tapsell.sdk.network.remotemodels.submodels.BaseAdSuggestion;

import java.io.Serializable;

public abstract class BaseAdState<T extends BaseAdSuggestion> implements Serializable {
	protected boolean shown;
	protected boolean clicked;
	protected boolean closed;

	{
		shown = false;
		clicked = false;
		closed = false;
	}

	public boolean getShown() {
		return shown;
	}

	public void setShown(final boolean shown) {
		this.shown = shown;
	}

	public boolean getClicked() {
		return clicked;
	}

	public void setClicked(final boolean clicked) {
		this.clicked = clicked;
	}

	public boolean getClosed() {
		return closed;
	}

	public void setClosed(final boolean closed) {
		this.closed = closed;
	}
}
