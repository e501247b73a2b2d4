/*
 * Pairs a cache format with placement-instance information, exposed to Java as plain fields.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ResolvedAd(
    @JvmField val adCacheType: AdFormat2,
    @JvmField val information: PlacementInstancePair,
)
