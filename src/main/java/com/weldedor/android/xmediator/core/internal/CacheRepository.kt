/*
 * Suspending lookup that returns a placement's refill metrics as a key-to-value map.
 */
package com.weldedor.android.xmediator.core.internal

/** Source of a placement's refill metrics (its recent CPM histogram) sent as waterfall extras. */
internal interface CacheRepository {
    suspend fun getRefillMetrics(placementId: String): Map<String, Any>
}
