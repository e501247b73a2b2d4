package com.weldedor.android.xmediator.core.internal

data class SessionStatsReport(
    val sessionCount: Int,
    val activeTime: Long,
    val totalTime: Long,
    val adTypeStats: Map<String, AdTypeStats>,
) {
    /**
     * Only ad types listed in supportedAdTypes are counted, and a null sumDuration adds zero, so
     * an empty set gives 0.
     */
    fun totalTimeFor(supportedAdTypes: Set<String>): Long =
            adTypeStats.filterKeys { supportedAdTypes.contains(it) }.values.sumOf { it.sumDuration ?: 0L }

    fun sessionCountFor(supportedAdTypes: Set<String>): Int =
        adTypeStats.filterKeys { supportedAdTypes.contains(it) }.values.sumOf { it.impressions }

    fun sumRatioFor(supportedAdTypes: Set<String>): Double =
        adTypeStats.filterKeys { supportedAdTypes.contains(it) }.values.sumOf { it.sumEcpm }
}
