/*
 * Typed wrapper over an AdResultCache for bidder responses, shared through the static instance.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse;

/**
 * Internal cache of bidder responses.
 */
public final class BidderResponseCache2 implements AdCache {

    public static final BidderResponseCache2 instance = new BidderResponseCache2();

    public final AdResultCache cache;

    public BidderResponseCache2() {
        this.cache = new AdResultCache();
    }

    @Override
    public void put(Object value, String adUnitId) {
        // A value that is not a BidderAdapterResponse fails here with ClassCastException before
        // anything is stored.
        BidderAdapterResponse response = (BidderAdapterResponse) value;
        cache.put(response, adUnitId);
    }

    @Override
    public Object get(String adUnitId) {
        // A miss returns null, and the cast passes null through unchanged.
        return (BidderAdapterResponse) cache.get(adUnitId);
    }

    @Override
    public boolean remove(String adUnitId) {
        return cache.remove(adUnitId);
    }
}
