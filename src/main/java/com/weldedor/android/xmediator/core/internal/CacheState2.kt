package com.weldedor.android.xmediator.core.internal

/**
 * A cache's state as the waterfall requests send it (MediationMapper): how many entries the cache
 * holds and the reported ones, under CacheInstanceDTO's short keys.
 */
internal data class CacheState2(
    val size: Int,
    val instances: List<CacheInstanceDTO>,
)
