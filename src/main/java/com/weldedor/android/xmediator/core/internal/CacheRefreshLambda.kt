/*
 * Marks the pair's placement ready and then closed in the cache manager's state, then asks that
 * manager to refill.
 */
package com.weldedor.android.xmediator.core.internal

internal class CacheRefreshLambda(
        private val cm: CacheManager,
        private val instancePair: PlacementInstancePair
) {
    suspend fun refresh() {
        cm.state.onPlacementReady(instancePair.placement.placementId)
        cm.state.onPlacementClosed(instancePair.placement.placementId)
        cm.refill()
    }
}
