/*
 * Keeps per-key eCPM history in a database-backed store and sums it up as a small map holding the
 * last CPM and the impression count. Summaries cover only samples inside the default policy
 * window. They are memoized per key in samplesCache, which nothing here clears, so later samples
 * do not change a key that is already loaded. On construction and on each session-ready callback,
 * it launches a refresh that stamps the store with one bucket-sized timestamp.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext

/** The name MediationInitializer builds the eCPM history under. */
internal typealias CacheConfigProvider = HistogramCache

internal class HistogramCache(
    database: XMediatorDatabase,
    sessionManager: SessionManager,
    internal val context: CoroutineContext,
    private val timeProvider: (Int) -> Long,
) : SessionListener {
    val clock =
        ServiceLocator.statsRepository.value
    internal val remainingMillis = AtomicLong(0)
    val storage =
        SafeStorageProxy(database.histogramDao())

    /**
     * The refresh reads storage and timeProvider, which are set because they are declared above
     * this block; samplesCache is initialized afterward, which is fine because the refresh never
     * touches it.
     */
    init {
        sessionManager.listeners.add(this)
        CoroutineScope(context).launch { refreshSamples(this@HistogramCache) }
    }

    private val samplesCache: ConcurrentHashMap<String, Map<String, Any>> = ConcurrentHashMap()

    suspend fun getElapsedTime(key: String): Long? {
        // Returns null when the store has no start time for the key; otherwise returns the
        // wall-clock millis since then, so a start of 1000 with now at 4500 gives 3500.
        val startTimestamp = storage.findBySession(key) ?: return null
        return System.currentTimeMillis() - startTimestamp
    }

    suspend fun getHistogram(key: String): Map<String, Any> {
        val cutoff = timeProvider(CachePolicy.DEFAULT.windowSize)
        // Only CPM values at or after the window cutoff are read, oldest first (deleteBefore
        // selects, it deletes nothing) and summarized.
        val cpmList = storage.deleteBefore(key, cutoff)

        val cpmFloatList = cpmList.map { it.toFloat() }
        // An empty window yields an empty map, which loadHistogram still caches for that key.
        if (cpmFloatList.isEmpty()) return emptyMap()

        // For stored CPMs 1.2, 0.8 and 2.0, the result is hist_cpm_last=2.0 and
        // hist_impression_count=3.
        val prefix = "hist_"
        return mapOf(
            prefix + "cpm_last" to cpmFloatList.last(),
            prefix + "impression_count" to cpmFloatList.size,
        )
    }

    override fun onReady() {
        CoroutineScope(context).launch { refreshSamples(this@HistogramCache) }
    }

    /**
     * Two concurrent first calls for the same key may both compute the histogram, and the later
     * put replaces the earlier result.
     */
    suspend fun loadHistogram(key: String): Map<String, Any> {
        val cachedHistogram = samplesCache[key]
        if (cachedHistogram != null) {
            return cachedHistogram
        }

        val histogram = getHistogram(key)
        samplesCache[key] = histogram
        return histogram
    }

    companion object {
        private suspend fun refreshSamples(cache: HistogramCache) {
            // Both store updates receive the same timestamp, which is taken once from timeProvider
            // with the bucket size.
            val timestamp = cache.timeProvider(CachePolicy.DEFAULT.bucketSize)
            cache.storage.updateLastSeen(3000, timestamp)
            cache.storage.updateTimestamp(3000, timestamp)
        }
    }

}
