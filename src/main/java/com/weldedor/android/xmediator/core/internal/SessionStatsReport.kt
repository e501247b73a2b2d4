/*
 * Session statistics with a per-ad-type breakdown. Each ...For method sums one field over only the
 * ad types in the given set.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class SessionStatsReport(
    @JvmField val sessionCount: Int,
    @JvmField val activeTime: Long,
    @JvmField val totalTime: Long,
    @JvmField val adTypeStats: Map<AdType, AdTypeStats>,
) {
    fun totalTimeFor(supportedAdTypes: Set<AdType>): Long =
            adTypeStats.filterKeys { supportedAdTypes.contains(it) }.values.sumOf { it.sumDuration ?: 0L }

    fun sessionCountFor(supportedAdTypes: Set<AdType>): Int =
        adTypeStats.filterKeys { supportedAdTypes.contains(it) }.values.sumOf { it.impressions }

    fun sumRatioFor(supportedAdTypes: Set<AdType>): Double =
        adTypeStats.filterKeys { supportedAdTypes.contains(it) }.values.sumOf { it.sumEcpm }
}
