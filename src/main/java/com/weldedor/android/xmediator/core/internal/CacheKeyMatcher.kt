/*
 * Decides whether a price info refers to the same ad instance as a cache key.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Matching logic for determining if a PriceInfo matches a cache key.
 */
internal object CacheKeyMatcher {
    fun isSameInstance(
        priceInfo: PriceInfo2,
        cacheKey: PriceInfo2?,
        waterfallName: String,
    ): Boolean {
        // With instance caching on, the key is the adapter id plus the origin's lifecycleId, or
        // the waterfall name if there is no origin. For example, id "a" with no origin in
        // waterfall "w" gives "aw". A null cacheKey gives a null key, which never equals this
        // string.
        return if (XMediatorToggles.isInstanceCachingEnabled) {
            val instanceKey = priceInfo.adapterConfiguration.id +
                (priceInfo.origin?.lifecycleId ?: waterfallName)
            val cacheInstanceKey = cacheKey?.let {
                it.adapterConfiguration.id + (it.origin?.lifecycleId ?: waterfallName)
            }
            instanceKey == cacheInstanceKey
        } else {
            // With caching off, only adapter ids are compared, and a null cacheKey yields null
            // here.
            priceInfo.adapterConfiguration.id == cacheKey?.adapterConfiguration?.id
        }
    }
}
