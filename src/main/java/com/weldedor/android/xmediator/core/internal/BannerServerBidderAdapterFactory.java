/*
 * Resolves a server bidder network to its banner adapter by calling the network's own banner
 * factory method.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public final class BannerServerBidderAdapterFactory implements BidderNetworkResolver {
    @Override
    public final Object resolve(ServerBidderNetwork network) {
        return network.createBannerServerBidderAdapter();
    }
}
