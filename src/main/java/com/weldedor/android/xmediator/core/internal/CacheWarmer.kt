/*
 * Supplies an init response when the normal one is unavailable, gated by two toggles: the read
 * toggle disables every fallback, and the CDN toggle controls only the second step. A disk entry
 * is served only if it is younger than its own TTL and its dto converts to an init configuration.
 * A disk entry that fails that conversion is deleted.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Orchestrates the init fallback ladder and disk cache maintenance.
 * Fallback order: fresh disk cache, CDN config via [CdnConfigRepository], then null.
 */
internal class CacheWarmer(
    private val diskCache: DiskCacheHolder,
    private val cdnSource: CdnConfigRepository,
    private val clock: Clock,
    private val scope: CoroutineScope,
    private val configProvider: DispatcherHolder,
) {

    companion object {
        /**
         * Used as the age limit when the cached dto carries no cacheTtl.
         */
        private val diskCacheMaxAge = 7.toDuration(DurationUnit.DAYS)
    }

    suspend fun resolveInitFallback(): ResolvedInitResponse? {
        if (!XMediatorToggles.isInitFallbackReadEnabled) return null

        val diskFallback = diskCache.load()
        if (diskFallback != null) {
            // An entry without savedAt counts as stale. For example, an entry saved two days ago
            // with no cacheTtl is fresh (2 days < 7), but with cacheTtl 3600 it is stale, since
            // the TTL is read as seconds and the age as milliseconds.
            val isFresh = diskFallback.savedAt?.let { savedAt ->
                (clock.now() - savedAt).toDuration(DurationUnit.MILLISECONDS) <
                        (diskFallback.dto.cacheTtl?.toDuration(DurationUnit.SECONDS) ?: diskCacheMaxAge)
            } ?: false
            if (isFresh) {
                val resolved = serveFromDiskCache(diskFallback)
                // A null result means the entry failed validation and was already cleared, so
                // control falls through to the CDN step.
                if (resolved != null) {
                    XMediatorLogger.info(Category.TAG) { "Init fallback served from disk cache" }
                    return resolved
                }
            } else {
                XMediatorLogger.info(Category.TAG) { "Init fallback disk cache expired, continuing to CDN fallback" }
            }
        }

        // Reached when the disk entry is missing, stale or invalid.
        if (XMediatorToggles.isInitCdnFallbackEnabled) {
            cdnSource.getSettings()?.let { dto ->
                XMediatorLogger.info(Category.TAG) { "Init fallback served from CDN" }
                return ResolvedInitResponse(dto, FallbackStrategy.CDN)
            }
        }

        XMediatorLogger.warning(Category.TAG) { "No init fallback available" }
        return null
    }

    /** Keeps [dto], an init response the backend answered, as the disk-cache fallback. */
    suspend fun storeInitFallback(dto: InitResponseDTO) = diskCache.save(dto)

    suspend fun clearDiskCache() {
        XMediatorLogger.info(Category.TAG) { "Clearing init fallback cache by toggle" }
        diskCache.clear()
    }

    private suspend fun serveFromDiskCache(
        fallback: InitFallbackCacheEntry,
    ): ResolvedInitResponse? =
        try {
            // The converted configuration is discarded; the call only checks that the dto converts
            // without throwing.
            fallback.dto.toInitConfiguration(FallbackStrategy.CACHE)
            ResolvedInitResponse(fallback.dto, FallbackStrategy.CACHE)
        } catch (error: Exception) {
            XMediatorLogger.warning(Category.TAG) {
                "Discarding invalid init fallback disk cache entry"
            }
            XMediatorLogger.debug(Category.TAG) { error.describe() }
            // Deleting the broken entry keeps later calls from failing on it again.
            diskCache.clear()
            null
        }

    private fun Exception.describe(): String = "exception: $message"
}
