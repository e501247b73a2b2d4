package com.drabenex.xmediator.mediation.applovin.internal

/**
 * Result of a winning MAX bid. creativeId may be null.
 */
internal data class MaxBidSuccess(
    val ecpm: Float,
    val networkName: String,
    val creativeId: String?
)
