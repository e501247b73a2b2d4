/*
 * Each callback only launches coroutines in the injected scope and returns at once, so failures
 * and the order of the launched jobs are left to that scope. Two impression jobs start
 * undispatched and the rest are dispatched. updateImpressions records an eCPM of 0 when there is
 * no winning instance. The impressions-table write happens only while the impression-database
 * toggle is on.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The session-stats recorder the impression tracker reports to: each impression goes into the
 * impressions table with its ad space and the winning instance's eCPM, and into the lifetime
 * stats (the first eCPM and the last view of its ad type) and the session stats ([loader], the
 * SessionService); its close puts the show duration onto the impression's row and the session's.
 */
internal class SessionStats(
    private val impressions: AdRequestRepository,
    private val impressionsRepository: RefreshScheduler,
    val timingRepository: SessionTimingRepository,
    private val scope: CoroutineScope,
    val loader: AdLoader3,
) : AdLoaderOwner {

    override fun updateImpressions(config: InternalLoadResult, adType: AdType, adId: String?) {
        val ecpm = config.winningInstance?.ecpm ?: 0f
        // The lifetime stats are updated in memory before this returns (each launch runs on the
        // caller's thread up to its first suspension), so the next request reports them.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { FloorPriceSaver(this@SessionStats, adType, ecpm).save() }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { TimeSinceLastAdViewedSuspendLambda(this@SessionStats, adType)() }
        // The toggle is read on every impression, so changing it affects only later impressions.
        if (XMediatorToggles.isImpressionDatabaseEventsEnabled) scope.launch { impressions.requestWaterfallAd(config.placementId, adId, adType, ecpm, config.id) }
        scope.launch { loader.loadWithFloat(adType, ecpm) }
    }

    override fun onShowcaseClosed(config: InternalLoadResult, adType: AdType, showDuration: Long) {
        // Keyed by config.id, the same id that updateImpressions passed on for the impression.
        scope.launch { impressionsRepository.updateDuration(config.id, showDuration) }
        scope.launch { ShowDurationReport(this@SessionStats, adType, showDuration)() }
    }
}
