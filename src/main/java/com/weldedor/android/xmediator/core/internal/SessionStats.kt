package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The session-stats recorder the impression tracker reports to: each impression goes into the
 * impressions table with its ad space and the winning instance's eCPM, and the show duration of
 * its close onto the same row.
 */
internal class SessionStats(
    private val impressions: AdRequestRepository,
    private val impressionsRepository: RefreshScheduler,
    private val scope: CoroutineScope,
) : AdLoaderOwner {

    override fun updateImpressions(config: InternalLoadResult, adType: AdType, adId: String?) {
        val ecpm = config.winningInstance?.ecpm ?: 0f
        scope.launch { impressions.requestWaterfallAd(config.placementId, adId, adType, ecpm, config.id) }
    }

    override fun onShowcaseClosed(config: InternalLoadResult, adType: AdType, showDuration: Long) {
        scope.launch { impressionsRepository.updateDuration(config.id, showDuration) }
    }
}
