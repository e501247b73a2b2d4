/*
 * Bidder loader for interstitials: it packs the bid slot and consent settings into a
 * BidderConfiguration and asks the given client bidder network to create its interstitial bidder
 * adapter.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;

import kotlin.coroutines.Continuation;
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration;

public final class InterstitialBidderNetworkLoader implements BidderNetworkLoader {

    @Override
    public Object load(ClientBidderNetwork adapter, BidSlot bidSlot, ConsentConfiguration consentConfiguration, Continuation $completion) {
        BidderConfiguration config = new BidderConfiguration(bidSlot, consentConfiguration);
        // This is a suspending call, so the returned Object is either the adapter or the coroutine
        // suspension marker, and the continuation is passed through unchanged.
        return adapter.createInterstitialBidderAdapter(config, $completion);
    }
}
