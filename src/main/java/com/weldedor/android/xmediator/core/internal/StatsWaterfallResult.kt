/*
 * Holds one placement's waterfall outcome: ad type, network, eCPM and latency.
 */
package com.weldedor.android.xmediator.core.internal

data class StatsWaterfallResult(
    val placementId: String,
    val adType: String,
    val network: String,
    val ecpm: Float,
    val latency: Long
)
