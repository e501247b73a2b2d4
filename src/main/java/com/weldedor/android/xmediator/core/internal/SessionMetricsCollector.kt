/*
 * Collects session metrics for one placementId from the cache repository into a map. It gathers
 * CPM history, histogram data, an average from expiredByKey, three repository loads, elapsed time,
 * a failure counter and the session id. Each metric is added only when its source yields a
 * non-null value, so missing data omits the key instead of storing null. Calls on
 * cacheConfigProvider are wrapped so that a thrown error is logged and that metric is skipped. The
 * three repository loads run one after another on the repository scope's context.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.Locale
import kotlinx.coroutines.withContext

internal class SessionMetricsCollector(
    private val repository: CacheRepositoryImpl,
    private val placementId: String,
) {
    suspend fun collect(): Map<String, Any?> {
        val metrics = mutableMapOf<String, Any?>()

        val cpmQueue = repository.cache.entriesByKey[placementId]
        val cpmValue = cpmQueue?.toList() ?: emptyList()
        metrics.putAll(calculateCpmMetrics(cpmValue))

        val logger = Category.default
        // When the provider is null, ?. skips the block, so nothing is added or logged. An
        // exception from loadHistogram is caught and logged at warning and debug levels.
        repository.cacheConfigProvider?.runCatching {
            loadHistogram(placementId)?.let { histogramMetrics ->
                metrics.putAll(histogramMetrics)
            }
        }
            ?.onFailure { error ->
                XMediatorLogger.warning(logger, SafeCallErrorMessage2(error))
                XMediatorLogger.debug(logger, SafeCallErrorMessage(error))
            }

        val impressionDeltaQueue = repository.cache.expiredByKey[placementId]
        // Example: values 100, 150 and 151 average 133.67, which toLong truncates to 133. An empty
        // or absent queue stores nothing.
        val average = impressionDeltaQueue?.takeIf { e -> e.isNotEmpty() }?.average()?.toLong()
        if (average != null) {
            metrics[ParamKey.ROUND_TRIP_LATENCY.name.lowercase(Locale.US)] = average
        }

        // Each withContext suspends until its load completes, so the three loads run in sequence,
        // not in parallel.
        val cpmTaskPayload = withContext(repository.scope.coroutineContext) {
            repository.loadAdaptersCpms(placementId)
        }
        if (cpmTaskPayload != null) {
            metrics["session_cpms"] = cpmTaskPayload
        }

        val lastSessionTaskPayload = withContext(repository.scope.coroutineContext) {
            repository.recentComputedRequests(placementId)
        }
        if (lastSessionTaskPayload != null) {
            metrics["previous_session_cpms"] = lastSessionTaskPayload
        }

        val lastCpmsTaskPayload = withContext(repository.scope.coroutineContext) {
            repository.cpmSequence(placementId)
        }
        if (lastCpmsTaskPayload != null) {
            metrics["last_four_cpms"] = lastCpmsTaskPayload
        }

        // getOrNull turns a caught failure into null, so a failed or null elapsed time leaves
        // time_since_last_ad out.
        val elapsedTime = repository.cacheConfigProvider?.runCatching {
            getElapsedTime(placementId)
        }
            ?.onFailure { error ->
                XMediatorLogger.warning(logger, SafeCallErrorMessage2(error))
                XMediatorLogger.debug(logger, SafeCallErrorMessage(error))
            }
            ?.getOrNull()
        if (elapsedTime != null) {
            metrics["time_since_last_ad"] = elapsedTime
        }

        val requestCount = repository.cache.failedByKey[placementId]?.get()
        if (requestCount != null) {
            metrics["request_count"] = requestCount
        }

        // The session id is the only metric always written, even when every other source is empty.
        metrics[ParamKey.SESSION_ID.name.lowercase(Locale.US)] = repository.cache.manager.currentSession.id

        return metrics
    }

    private fun calculateCpmMetrics(cpmValue: List<Double?>?): Map<String, Any?> {
        // Example: [1.2, 0.8, 2.5] gives cpm_last 2.5 and impression_count 3. A null last element
        // is still stored as the value.
        if (cpmValue.isNullOrEmpty()) return emptyMap()

        return mapOf(
            "cpm_last" to cpmValue.last(),
            "impression_count" to cpmValue.size,
        )
    }

}
