/*
 * Pairs an ad format with the placement-instance pair it resolved to.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ResolvedAd(val adCacheType: AdFormat2, val information: PlacementInstancePair)
