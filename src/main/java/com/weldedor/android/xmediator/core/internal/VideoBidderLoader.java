/*
 * The Continuation parameter and Object return are how a Kotlin suspend function looks from Java;
 * the loader passes the continuation straight on.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration;

import kotlin.coroutines.Continuation;

/** Asks a client bidder network for its rewarded (video) bidder, as InterstitialBidderNetworkLoader does for interstitials. */
public final class VideoBidderLoader implements BidderNetworkLoader {
    @Override
    public Object load(ClientBidderNetwork network, BidSlot bidSlot, ConsentConfiguration consentConfiguration, Continuation $completion) {
        // Slot and consent go into one BidderConfiguration, and the network's result, or its
        // suspension marker, is returned as is.
        return network.createVideoBidderAdapter(new BidderConfiguration(bidSlot, consentConfiguration), $completion);
    }
}
