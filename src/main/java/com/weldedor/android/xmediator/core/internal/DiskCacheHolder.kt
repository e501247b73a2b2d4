/*
 * Suspending save, load and clear of the init fallback cache; load may return null.
 */
package com.weldedor.android.xmediator.core.internal

/** Disk cache of the last successful init response, the first init fallback. */
internal interface DiskCacheHolder {
    suspend fun save(dto: InitResponseDTO)
    suspend fun load(): InitFallbackCacheEntry?
    suspend fun clear()
}
