package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;

public final class BidSlotBinding {
	public final String id;
	public final BidSlot bidSlot;

	/**
	 * The name argument is accepted but never stored.
	 */
	public BidSlotBinding(String id, String name, BidSlot bidSlot) {
		this.id = id;
		this.bidSlot = bidSlot;
	}
}
