/*
 * Resolver that rejects every server bidder network it is given.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public final class UnsupportedBidderNetworkCreator implements BidderNetworkResolver {
   @Override
   public final Object resolve(ServerBidderNetwork network) {
      // The input is ignored, and the same UnsupportedType error is returned in every case.
      return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
   }
}
