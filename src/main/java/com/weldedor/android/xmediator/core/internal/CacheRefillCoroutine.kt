/*
 * Marks the placement ready on the owner's state first, then asks the owner to refill.
 */
package com.weldedor.android.xmediator.core.internal

internal class CacheRefillCoroutine(
    private val owner: CacheManager,
    private val placement: PlacementInstancePair,
) {

    suspend fun run() {
        owner.state.onPlacementReady(placement.placement.placementId)
        owner.refill()
    }
}
