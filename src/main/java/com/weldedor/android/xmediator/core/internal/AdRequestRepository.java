package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import kotlin.coroutines.Continuation;

public interface AdRequestRepository extends SetQueryDao {
    Object loadWaterfall(CacheEntryConfig cacheEntryConfig, Continuation continuation);

    /**
     * The price is a float and travels with the request identifiers to the waterfall request.
     */
    Object requestWaterfallAd(String placementId, String adSpace, AdType adType, float price, String requestId, WaterfallRequestContinuation continuation);

    Object storeEntry(String key, long value, StoreEntryContinuation continuation);
}
