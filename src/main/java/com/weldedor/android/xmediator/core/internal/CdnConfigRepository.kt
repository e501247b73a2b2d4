/*
 * Serves a fallback copy of the ad configuration and the init settings from CDN mirrors.
 * getAdSource and getSettings both go through loadConfiguration. It tries a fresh memory entry,
 * then a fresh disk entry, then each mirror in turn, and falls back to a stale disk entry when all
 * of them fail. The mutex serializes disk reads, fetches and cache writes, while the memory fast
 * path runs without it. Freshness compares the Clock's milliseconds with the TTL, which the CDN
 * response sets in seconds.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class CdnConfigRepository(
    private val api: UrlFetchApi,
    private val appKey: String,
    private val assetPreloader: SessionMapper,
    private val memoryCache: CdnFallbackRepository,
    private val diskCache: CdnFallbackRepository,
    private val clock: Clock,
) {
    private val mapper = ConfigMapper()
    /**
     * Kotlin's Mutex is not reentrant, so code running inside the lock must not call
     * loadConfiguration again.
     */
    private val lock = Mutex()

    /**
     * Returns null when no configuration could be loaded or it has no entry for adType. copy
     * leaves the cached entry itself unchanged.
     */
    suspend fun getAdSource(adType: String): WaterfallResponseDto? {
        XMediatorLogger.info(Category.cdnFallback) { "Find configuration for adType: $adType" }

        val fallback = loadConfiguration()
        // Drops the notify params and sets waterfallId to "cdn", so the returned source is marked as
        // coming from this fallback.
        return fallback?.configuration?.get(adType)?.copy(notifyParams = null, waterfallId = "cdn")
    }

    suspend fun getSettings(): InitResponseDTO? {
        XMediatorLogger.info(Category.cdnFallback) { "Find configuration for init" }

        val fallback = loadConfiguration()
        // Returns only the init part, which is null when nothing was loaded or the CDN response
        // had no init section.
        return fallback?.init
    }

    private suspend fun loadConfiguration(): CdnFallbackConfigurationCacheEntry? {
        // Fast path without the lock. Entries are fresh while now minus savedAt, read as
        // milliseconds, is below ttl. With a ttl of 300 s, an entry saved 299,999 ms ago is served
        // and one saved 300,000 ms ago is not.
        memoryCache.get()?.let {
            if ((clock.now() - it.savedAt).toDuration(DurationUnit.MILLISECONDS) < it.ttl) {
                XMediatorLogger.debug(Category.cdnFallback) { "Returning memory cached configuration" }
                return it
            }
        }
        // Checks the memory cache again after taking the lock, so a caller that waited on another
        // caller's refresh gets that result instead of fetching from the CDN a second time.
        return lock.withLock {
            // The early returns inside withLock leave loadConfiguration at once. withLock is
            // inline and releases the mutex in a finally, so no path keeps it held.
            memoryCache.get()?.let {
                if ((clock.now() - it.savedAt).toDuration(DurationUnit.MILLISECONDS) < it.ttl) {
                    XMediatorLogger.debug(Category.cdnFallback) { "Returning memory cached configuration" }
                    return it
                }
            }
            // The disk entry is kept even when expired, because it becomes the fallback if every
            // CDN source fails.
            val diskEntry = diskCache.get()
            diskEntry?.let { cached ->
                if ((clock.now() - cached.savedAt).toDuration(DurationUnit.MILLISECONDS) < cached.ttl) {
                    // A fresh disk entry is copied to memory, so later calls take the lock-free
                    // path until its TTL passes.
                    memoryCache.put(cached)
                    XMediatorLogger.debug(Category.cdnFallback) { "Returning disk cached configuration" }
                    return cached
                }
            }

            val freshConfig = fetchFromCdn()
            if (freshConfig == null) {
                // Serve the disk entry read above, even past its TTL.
                if (diskEntry != null) {
                    XMediatorLogger.debug(Category.cdnFallback) { "CDN refresh failed, serving stale cached configuration" }
                }
                // The stale entry is not put into memory, so every later call takes the lock again
                // and retries all mirrors. The result is null when nothing was ever stored.
                return diskEntry
            }

            // The fresh entry is written to both caches only after a successful fetch, so a failed
            // refresh never overwrites what is already stored.
            memoryCache.put(freshConfig)
            diskCache.put(freshConfig)
            XMediatorLogger.debug(Category.cdnFallback) { "Returning newly cached configuration" }
            freshConfig
        }
    }

    private suspend fun fetchFromCdn(): CdnFallbackConfigurationCacheEntry? {
        val cdnUrls = listOf(
            "https://config-mirror-one.example/$appKey/android/config.json",
            "https://config-mirror-two.example/$appKey/android/config.json",
            "https://config-mirror-three.example/$appKey/android/config.json",
            "https://config-mirror-four.example/$appKey/android/config.json",
        )

        // Mirrors are tried in order, and the first non-null result wins. The entry is null only
        // when every URL failed.
        for (url in cdnUrls) {
            val result = fetchFromUrl(url)
            if (result != null) return result
        }
        XMediatorLogger.info(Category.cdnFallback) { "All CDN fallback sources failed" }
        return null
    }

    private suspend fun fetchFromUrl(url: String): CdnFallbackConfigurationCacheEntry? {
        return try {
            XMediatorLogger.info(Category.cdnFallback) { "Requesting CDN fallback from: $url" }
            val response = api.fetchUrl(url)

            // Any status that Retrofit's isSuccessful rejects fails this mirror without reading
            // the body.
            if (!response.isSuccessful) {
                XMediatorLogger.debug(Category.cdnFallback) { "CDN fallback failed with code: ${response.code()}" }
                null
            } else {
                // A successful response with no body also counts as a failure of this mirror.
                val remote = response.body() ?: return null
                // AdMob networks and adapters are stripped before the entry is cached, so both
                // caches hold only filtered data.
                val filteredConfigs = remote.request.mapValues { (_, adSource) ->
                    mapper.stripAdMobNetworks(adSource)
                }
                val filteredInit = remote.init?.let { mapper.stripAdMobAdapters(it) }

                // Every filtered ad source goes through assetPreloader.toSession before the entry
                // is built, and the results are discarded. An exception thrown there fails this
                // mirror too.
                filteredConfigs.values.forEach { adSource ->
                    assetPreloader.toSession(adSource, AdLifecycle("", 0, UptimeClock(), null))
                }
                // savedAt uses the same clock as the freshness checks, while ttl comes from the
                // response in seconds. A ttl of 0 makes the entry stale on its next read.
                CdnFallbackConfigurationCacheEntry(
                    init = filteredInit,
                    configuration = filteredConfigs,
                    savedAt = clock.now(),
                    ttl = remote.ttl.toDuration(DurationUnit.SECONDS),
                )
            }
        } catch (e: Exception) {
            // Any exception thrown while fetching or mapping counts as a failure of this URL,
            // which lets the loop move on to the next mirror.
            XMediatorLogger.error(Category.cdnFallback) { "CDN fallback request failed: ${e.message}" }
            XMediatorLogger.debug(Category.cdnFallback) { "exception: ${e.message}" }
            null
        }
    }
}
