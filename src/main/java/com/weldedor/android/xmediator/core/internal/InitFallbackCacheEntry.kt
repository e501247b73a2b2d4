/*
 * Pairs a cached init response DTO with its save time, which may be null.
 */
package com.weldedor.android.xmediator.core.internal

internal data class InitFallbackCacheEntry(
    val dto: InitResponseDTO,
    val savedAt: Long?,
)
