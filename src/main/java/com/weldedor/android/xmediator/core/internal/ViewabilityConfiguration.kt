/*
 * Holds viewability settings. DEFAULT supplies values in constructor order and leaves
 * iafDelayBetweenAds null.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ViewabilityConfiguration(
    val time: Long,
    val interval: Long,
    val minVisibleArea: BaseAdapterState,
    val useImpressionCallback: Boolean,
    val viewErrorThreshold: Long,
    val closeErrorThreshold: Long,
    val iafDelayBetweenAds: Long?,
) {
    companion object {
        @JvmField
        val DEFAULT = ViewabilityConfiguration(
            1000L,
            100L,
            Points(1L),
            false,
            1000L,
            2000L,
            null
        )
    }
}
