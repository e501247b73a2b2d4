/*
 * Resolver that ignores the given network and always yields an Either.Error holding the
 * unsupported-type load error instead of an adapter.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public final class UnsupportedTypeFactory implements BidderNetworkResolver {
    @Override
    public final Object resolve(ServerBidderNetwork network) {
        return new Either.Error(AdapterLoadError.UnsupportedType.INSTANCE);
    }
}
