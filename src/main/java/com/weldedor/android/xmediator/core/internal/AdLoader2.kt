package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class AdLoader2(
    private val adType: AdType,
    private val parametersRepository: ParametersRepository
) {
    /**
     * Builds a waterfall for the placement with its timer stopped and the placement's stored
     * parameters.
     */
    suspend fun loadAd(
        placementInfo: PlacementInfo2,
        showDetails: CloseParams? = null,
        adReadinessReport: TrackingContext? = null,
        adSpace: String? = null,
        winnerInstance: AdInstance2? = null,
        discardedCachedInstances: List<String>? = null
    ): Waterfall2 {
        val id = placementInfo.id
        val timer = placementInfo.timer
        // keep a recorded duration, otherwise take the time elapsed so far
        val stoppedInfo = placementInfo.copy(
            timer = timer.copy(duration = timer.duration ?: (timer.clock.now() - timer.startedAt))
        )
        // Looked up by the original placement id, the same one passed as id.
        val parameters = parametersRepository.getParameters(placementInfo.id)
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
