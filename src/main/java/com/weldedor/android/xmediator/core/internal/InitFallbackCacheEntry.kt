package com.weldedor.android.xmediator.core.internal

/**
 * A null savedAt means the entry's save time is unknown.
 */
internal data class InitFallbackCacheEntry(
    val dto: InitResponse2,
    val savedAt: Long?,
)
