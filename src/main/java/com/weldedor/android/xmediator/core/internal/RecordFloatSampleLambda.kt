/*
 * Records one waterfall result: its eCPM joins a bounded per-placement queue in the shared metrics
 * cache, then the whole result goes to the optional listener on that listener's dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.withContext

internal class RecordFloatSampleLambda(
    private val metrics: NetworkStateManager,
    private val sample: StatsWaterfallResult,
) {
    suspend fun invoke() {
        // Update cache
        val cache = metrics.cache
        val key = sample.placementId
        val sampleVal = sample.ecpm

        val queue = cache.entriesByKey.getOrPut(key) { ConcurrentLinkedQueue() }
        queue.add(sampleVal)
        // Keeps at most 100 values per placement: adding a 101st sample removes the oldest one.
        if (queue.size > 100) queue.poll()

        // Hand the sample to the listener on its own context
        val tag = Category.default
        // A failure thrown by the listener is logged at warning and debug level instead of
        // propagating, so the cache update above still stands.
        runCatching {
            metrics.listener?.let { listener ->
                withContext(listener.dispatcher) { listener.saveReport(sample) }
            }
        }.onFailure { error ->
            XMediatorLogger.warning(tag) { error.safeCallErrorMessage }
            XMediatorLogger.debug(tag) { error.safeCallErrorMessage }
        }
    }
}
