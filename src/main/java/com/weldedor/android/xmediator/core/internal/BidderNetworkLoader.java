package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;

import kotlin.coroutines.Continuation;

/** Requests bids from a bidder network for a given bid slot. */
public interface BidderNetworkLoader {
    /** Asks the bidder network for a bid for the given slot. */
    Object load(ClientBidderNetwork network, BidSlot bidSlot, ConsentConfiguration consentConfiguration, Continuation continuation);
}
