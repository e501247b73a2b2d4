package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

/**
 * The maps are nullable, so null is distinct from an empty map.
 */
internal data class LifetimeStatsReport(
    val timeSinceFirstActivity: Duration,
    val timeSinceLastActivity: Duration,
    val sessionCount: Int,
    val firstEcpms: Map<String, Double>?,
    val lastAdViewedTimes: Map<String, Long>?
)
