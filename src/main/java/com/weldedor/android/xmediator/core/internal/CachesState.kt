/*
 * Pairs the ad and instance cache states, and either may be null.
 */
package com.weldedor.android.xmediator.core.internal

data class CachesState(
    val adCacheState: CacheState?,
    val instanceCacheState: CacheState?,
)
