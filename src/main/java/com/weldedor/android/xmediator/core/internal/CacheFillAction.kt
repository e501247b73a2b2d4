package com.weldedor.android.xmediator.core.internal

/**
 * Cache fill action for histogram storage.
 */
internal class CacheFillAction(
    private val store: HistogramCache,
    private val key: String,
) {
    /**
     * Any existing cache entry for this key is overwritten with a freshly computed histogram.
     */
    suspend fun run() {
        store.cache.put(key, store.histogram(key))
    }
}
