package com.weldedor.android.xmediator.core.internal

/**
 * Metric definition.
 *
 * @property id Identifier of the metric.
 * @property window Window the metric is computed over.
 * @property matcher Optional matcher.
 */
internal data class Metric(
    @JvmField val id: MetricId,
    val window: AbstractStatsSource,
    val matcher: MetricMatcher?,
)
