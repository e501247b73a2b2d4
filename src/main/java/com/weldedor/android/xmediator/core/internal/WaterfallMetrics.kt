package com.weldedor.android.xmediator.core.internal

/**
 * Counts for waterfall outcomes, with placements held as an untyped list.
 */
data class WaterfallMetrics(
    val attempts: Long,
    val fills: Long,
    val noFills: Long,
    val failures: Long,
    val placements: ArrayList<Any>
)
