package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

/**
 * Resolves a server-provided bidder network into a value.
 */
public interface BidderNetworkResolver {
   /**
    * The result type depends on the implementation.
    */
   Object resolve(ServerBidderNetwork network);
}
