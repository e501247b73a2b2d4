/*
 * Holds activity durations, a session count and per-ad-type figures, with static helpers that give
 * durations in whole seconds.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlin.time.Duration

internal data class LifetimeStatsReport(
    val timeSinceFirstActivity: Duration,
    val timeSinceLastActivity: Duration,
    val sessionCount: Int,
    val firstEcpms: Map<AdType, Float>?,
    val lastAdViewedTimes: Map<AdType, Duration>?
)

/** The report's durations in whole seconds, for Java callers, which cannot call [Duration]'s members. */
internal object LifetimeSeconds {
    @JvmStatic fun sinceFirstActivity(report: LifetimeStatsReport) = report.timeSinceFirstActivity.inWholeSeconds
    @JvmStatic fun sinceLastActivity(report: LifetimeStatsReport) = report.timeSinceLastActivity.inWholeSeconds
    /**
     * Casts its argument, so anything but a Duration throws; whole seconds truncate, so 1.9 s
     * gives 1.
     */
    @JvmStatic fun of(duration: Any) = (duration as Duration).inWholeSeconds
}
