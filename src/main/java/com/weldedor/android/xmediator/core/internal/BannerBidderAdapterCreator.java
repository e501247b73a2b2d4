/*
 * Creates banner bidder adapters for a fixed banner size. It bundles each slot and consent
 * settings with that size and hands the creation to the network.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.banner.BannerSize;
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;

import kotlin.coroutines.Continuation;
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration;

public final class BannerBidderAdapterCreator implements BidderNetworkLoader {
   public final BannerSize size;

   public BannerBidderAdapterCreator(BannerSize size) {
      super();
      this.size = size;
   }

   @Override
   public final Object load(ClientBidderNetwork network, BidSlot slot, ConsentConfiguration configuration, Continuation callback) {
      // The continuation is passed straight through and the network's result is returned
      // unchanged.
      return network.createBannerBidderAdapter(new BannerBidderConfiguration(slot, configuration, this.size), callback);
   }
}
