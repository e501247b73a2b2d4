/*
 * Immutable holder that pairs an id and a name with a BidSlot, storing the three constructor
 * arguments without checks.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;

public final class BidSlotBinding {
	public final String id;
	public final String name;
	public final BidSlot bidSlot;

	public BidSlotBinding(String id, String name, BidSlot bidSlot) {
		this.id = id;
		this.name = name;
		this.bidSlot = bidSlot;
	}
}
