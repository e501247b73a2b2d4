/*
 * Bidder loader that reports every client bidder network as unsupported.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;

import kotlin.coroutines.Continuation;

public final class UnsupportedBidderLoader implements BidderNetworkLoader {
   @Override
   public final Object load(ClientBidderNetwork network, BidSlot slot, ConsentConfiguration configuration, Continuation continuation) {
      // Ignores the network, slot and consent arguments and returns the UnsupportedType error at
      // once without suspending.
      return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
   }
}
