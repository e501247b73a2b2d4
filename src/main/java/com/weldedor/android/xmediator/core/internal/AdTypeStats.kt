/*
 * Holds, for one ad type, an impression count and eCPM sum, plus optional close and duration
 * totals.
 */
package com.weldedor.android.xmediator.core.internal

data class AdTypeStats(@JvmField val impressions: Int, @JvmField val sumEcpm: Double, @JvmField val closes: Int?, @JvmField val sumDuration: Long?)
