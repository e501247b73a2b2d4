/*
 * Loads one placement through the cache manager's repository with empty custom properties, then
 * passes the result to handleLoadResult inside replayDispatcher's withSemaphore, so only the
 * handling step runs within that block.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties

internal class PlacementLoadCoroutine(
    val cacheManager: CacheManager,
    val placementId: String,
) {
    suspend operator fun invoke() {
        // Cargar el placement
        val result = cacheManager.repository.handleRequest(
            AdLoadData(
                placement = placementId,
                customProperties = CustomProperties()
            )
        )
        
        cacheManager.replayDispatcher.withSemaphore("") {
            cacheManager.handleLoadResult(result, placementId)
        }
    }
}
