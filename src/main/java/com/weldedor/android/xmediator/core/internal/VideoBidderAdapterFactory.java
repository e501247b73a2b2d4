/*
 * Resolver that asks the given server bidder network for its video server bidder adapter and
 * returns it directly.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public final class VideoBidderAdapterFactory implements BidderNetworkResolver {

    @Override
    public final Object resolve(ServerBidderNetwork serverBidderNetwork) {
        return serverBidderNetwork.createVideoServerBidderAdapter();
    }
}
