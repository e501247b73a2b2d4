package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class AdLoader2(
    private val adType: AdType,
) {
    /**
     * Builds an event payload for the placement's load result, with its lifecycle timer stopped and
     * the result's stats.
     */
    suspend fun loadAd(
        placementInfo: InternalLoadResult,
        showDetails: ShowDetails? = null,
        adReadinessReport: AdReadinessReport? = null,
        adSpace: String? = null,
        winnerInstance: LoadResultRaw? = null,
        discardedCachedInstances: List<DiscardedCachedInstance>? = null
    ): Waterfall2 {
        val id = placementInfo.placementId
        val timer = placementInfo.adLifecycle
        // keep a recorded duration, otherwise take the time elapsed so far
        val stoppedInfo = placementInfo.copy(
            adLifecycle = timer.copy(snapshotOverallTime = timer.snapshotOverallTime ?: (timer.timeProvider.now() - timer.creationTime))
        )
        val parameters = placementInfo.stats
        return Waterfall2(
            id,
            adType,
            stoppedInfo,
            parameters,
            showDetails,
            adReadinessReport,
            discardedCachedInstances,
            adSpace,
            winnerInstance
        )
    }
}
