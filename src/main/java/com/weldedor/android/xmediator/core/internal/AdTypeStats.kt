package com.weldedor.android.xmediator.core.internal

/**
 * closes and sumDuration are nullable, separate from the zero value.
 */
data class AdTypeStats(val impressions: Int, val sumEcpm: Double, val closes: Int?, val sumDuration: Long?)
