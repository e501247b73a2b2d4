/*
 * Declares asynchronous waterfall operations, loading one for a cache entry config and requesting
 * an ad at a price, both Kotlin Continuation style.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import kotlin.coroutines.Continuation;

public interface AdRequestRepository extends ImpressionSource {
    Object loadWaterfall(CacheEntryConfig cacheEntryConfig, Continuation continuation);

    Object requestWaterfallAd(String placementId, String adSpace, AdType adType, float price, String requestId, Continuation continuation);
}
