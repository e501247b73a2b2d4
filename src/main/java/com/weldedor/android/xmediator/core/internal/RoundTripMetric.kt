/*
 * Holds a round-trip time and a total time measured for a path suffix.
 */
package com.weldedor.android.xmediator.core.internal

internal data class RoundTripMetric(
    val roundTripTime: Long,
    val totalTime: Long,
    val pathSuffix: String
)
