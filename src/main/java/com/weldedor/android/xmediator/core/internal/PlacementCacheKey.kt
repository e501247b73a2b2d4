/*
 * Value key pairing placement id and ad type; data-class equality makes equal pairs match.
 */
package com.weldedor.android.xmediator.core.internal

internal data class PlacementCacheKey(
    val placementId: String,
    val adType: String,
)
