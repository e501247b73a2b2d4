package com.weldedor.android.xmediator.core.internal

/**
 * Metrics about load demand requests and their resolution wait times.
 */
data class LoadDemandMetrics(
    val requests: Long,
    val deferredRequests: Long,
    val pendingRequests: Long,
    val resolutionWaitAverageMillis: Long?,
    val resolutionWaitMaxMillis: Long?
)
