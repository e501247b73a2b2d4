/*
 * Holds a PriceInfo2 together with the start time recorded with it.
 */
package com.weldedor.android.xmediator.core.internal

internal data class CurrentWaterfallInstance(
    val resolutionInfo: PriceInfo2,
    val startTime: Long
)
