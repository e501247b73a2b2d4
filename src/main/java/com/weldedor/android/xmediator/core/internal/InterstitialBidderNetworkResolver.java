/*
 * The interstitial BidderNetworkResolver: it keeps no state and leaves building the adapter to the
 * network, returning whatever the network creates.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

/** Resolves a bidder network to its interstitial server bidder adapter. */
public final class InterstitialBidderNetworkResolver implements BidderNetworkResolver {
    @Override
    public final Object resolve(ServerBidderNetwork network) {
        return network.createInterstitialServerBidderAdapter();
    }
}
