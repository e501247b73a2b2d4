package com.weldedor.android.xmediator.core.internal

/**
 * Value holder for cache counters and eCPM statistics; the four eCPM fields may be null.
 */
internal data class CacheFlowMetrics(
    val adsAdded: Long,
    val adsUsed: Long,
    val adsExpired: Long,
    val adsDropped: Long,
    val ecpmAddedAverage: Double?,
    val ecpmAddedMax: Double?,
    val ecpmAddedMin: Double?,
    val ecpmLostAverage: Double?
)
