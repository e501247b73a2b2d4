/*
 * Bidder loader for networks that have no client bidding support.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;

import kotlin.coroutines.Continuation;

public final class UnsupportedBidderNetwork implements BidderNetworkLoader {
   @Override
   public final Object load(ClientBidderNetwork clientBidderNetwork, BidSlot bidSlot, ConsentConfiguration consentConfiguration, Continuation continuation) {
      // The result is returned directly rather than the suspension marker, so callers get the
      // UnsupportedType error at once, with no arguments read and no request made.
      return new Either.Error(AdapterLoadError.UnsupportedType.INSTANCE);
   }
}
