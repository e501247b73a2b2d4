package com.drabenex.xmediator.mediation.applovin.internal;

/**
 * The result is returned as an untyped Object because it is produced by a suspending callback
 * wrapper.
 */
public interface AdLoader2 {
    Object awaitAd(AdLoadRequest adLoadRequest);
}
