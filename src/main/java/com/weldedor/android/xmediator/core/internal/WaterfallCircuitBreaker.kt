/*
 * Serves a placement's waterfall from fallback sources. The waterfall last saved for the placement
 * comes first, and on a cache miss the CDN ad source for the ad type is returned only while the
 * CDN fallback toggle is on.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class WaterfallCircuitBreaker(
    private val cacheSource: MarkerInterface2,
    private val cdnSource: CdnConfigRepository
) {
    companion object {
        private fun cacheRetrievalMessage() = "Global CB - Retrieving waterfall from cache"
        private fun cdnFallbackMessage() = "Global CB - Cache miss, returning CDN fallback waterfall"
    }

    /** Keeps [waterfall] as the placement's last waterfall, which [getWaterfall] serves first. */
    suspend fun saveWaterfall(placementId: String, waterfall: WaterfallResponseDto) = cacheSource.saveWaterfall(placementId, waterfall)

    /**
     * Returns null when nothing is cached and the toggle is off. The toggle is read on every call,
     * so a change to it applies to the next lookup.
     */
    suspend fun getWaterfall(placementId: String, adtype: String): WaterfallResponseDto? {
        XMediatorLogger.info(Category("CIRCUIT-BREAKER")) { cacheRetrievalMessage() }
        return cacheSource.loadWaterfall(placementId)
            ?: if (XMediatorToggles.isCdnFallbackEnabled) {
                XMediatorLogger.info(Category("CIRCUIT-BREAKER")) { cdnFallbackMessage() }
                cdnSource.getAdSource(adtype)
            } else {
                null
            }
    }
}
