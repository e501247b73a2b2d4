/*
 * Helpers subtype that carries a BaseMarker reason and always prints as the fixed text
 * FailedToShow.
 */
package com.weldedor.android.xmediator.core.internal;

public final class FailedToShow2 extends Helpers {
	public final BaseMarker reason;

	public FailedToShow2(BaseMarker reason) {
		super();
		this.reason = reason;
	}

	@Override
	public final String toString() {
		return "FailedToShow";
	}
}
