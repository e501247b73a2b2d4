/*
 * Passes each ranked bid it receives on to the ad instance cache it wraps.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ForwardingHandler implements ResultListener2 {
    public final AdCacheSource delegate;

    public ForwardingHandler(AdCacheSource adCacheSource) {
        this.delegate = adCacheSource;
    }

    /**
     * Adds the bid to the wrapped source, cast to AdInstanceCache; any other implementation throws
     * ClassCastException.
     */
    @Override // com.weldedor.android.xmediator.core.internal.ResultListener2
    public final void onResult(RankedBid rankedBid) {
        ((AdInstanceCache) this.delegate).addInstance(rankedBid);
    }
}
