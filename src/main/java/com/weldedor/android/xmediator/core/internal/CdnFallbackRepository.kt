/*
 * Suspending single-entry store used by CdnConfigRepository: get reads the saved entry, which is
 * null when there is none, and put saves one.
 */
package com.weldedor.android.xmediator.core.internal

/** Where the CDN fallback configuration is kept: in memory ([StateHolder]) or on disk ([CdnFallbackConfigCache]). */
internal interface CdnFallbackRepository {
    suspend fun get(): CdnFallbackConfigurationCacheEntry?

    suspend fun put(entry: CdnFallbackConfigurationCacheEntry)
}
