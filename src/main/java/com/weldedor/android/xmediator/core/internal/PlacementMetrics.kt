package com.weldedor.android.xmediator.core.internal

import kotlin.Double
import kotlin.Long

/**
 * Per-placement load counters; the latency and eCPM fields are null when there is no data.
 */
internal data class PlacementMetrics(
    // Identifier
    val id: String,

    // Load metrics
    val attempts: Long,
    val fills: Long,
    val noFills: Long,
    val failures: Long,

    // Latency metrics
    val loadLatencyAverageMillis: Long?,
    val loadLatencyMaxMillis: Long?,

    // Income metrics
    val ecpmAddedAverage: Double?,
    val ecpmAddedMin: Double?,
    val ecpmAddedMax: Double?
) : SortKeyed {
    /** The inspector lists placements by id. */
    override val sortKey: String get() = id
}
