/*
 * Adapts an AdResultCache to the untyped AdCache interface by casting to BidderAdapterResponse on
 * put and get, so putting any other object type throws ClassCastException.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse;

public final class BidderResponseCache implements AdCache {

    public final AdResultCache cache = new AdResultCache();

    /**
     * Shared instance, so every caller using INSTANCE reads and writes the same underlying cache.
     */
    public static final BidderResponseCache INSTANCE = new BidderResponseCache();

    @Override
    public final Object get(String uuid) {
        return (BidderAdapterResponse) cache.get(uuid);
    }

    @Override
    public final boolean remove(String uuid) {
        return cache.remove(uuid);
    }

    @Override
    public final void put(Object response, String uuid) {
        cache.put((BidderAdapterResponse) response, uuid);
    }
}
