/*
 * Ties an instance to its placement, waterfall and lifecycle, plus an origin type.
 */
package com.weldedor.android.xmediator.core.internal

internal data class InstanceWaterfallOrigin(
    val placementId: String,
    val waterfallId: String,
    val lifecycleId: String,
    val type: OriginType,
)
