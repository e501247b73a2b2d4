package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.domain.banner.BannerSize;
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration;

/**
 * Creates banner bidder adapters for a fixed banner size.
 */
public final class BannerBidderAdapterCreator implements BidderNetworkLoader {
   public final Banner.Size size;

   public BannerBidderAdapterCreator(Banner.Size size) {
      super();
      this.size = size;
   }

   @Override
   public final Object createBannerBidder(ClientBidderNetwork network, BidSlot slot, ConsentConfiguration configuration, BidderLoadCallback callback) {
      return network.createBannerBidderAdapter(new BannerBidderConfiguration(slot, configuration, BannerSize.Companion.from(this.size)), callback);
   }
}
