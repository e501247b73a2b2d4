package com.weldedor.android.xmediator.core.internal

import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.seconds

internal class AdCacheLoader(
    private val fetcher: MetricsSource,
    private val clock: Clock,
    private val sessionManager: SessionManager,
) {
    @JvmField
    internal val loadedAds = ConcurrentHashMap<Metric, MetricsResult>()

    /** Loads the metric of every rule condition, the snapshot RuleEvaluator tests the conditions on. */
    suspend fun loadAllPlacements() {
        val config = DefaultConfig.defaultSettings
        @Suppress("UNCHECKED_CAST")
        val rules = config.items as List<Rule>

        // Built once, so every condition in this pass shares the same request time and session.
        // The rolling window limit is the impressions' retention (imp_ret max_sec).
        val impressionContext = EvaluationContext(
            now = Date(clock.now()),
            sessionId = sessionManager.currentSession.id,
            rollingWindowLimit = (config.config?.delaySeconds ?: 0L).seconds,
        )

        for (rule in rules) {
            for (condition in rule.conditions) {
                // A metric shared by several conditions is fetched once per condition; the map
                // keeps only the last result for it.
                loadAdSource(condition.metric, impressionContext)
            }
        }
    }

    suspend fun loadAdSource(
        metric: Metric,
        context: EvaluationContext,
    ): MetricsResult = (fetcher.process(metric, context) as MetricsResult).also { loadedAds[metric] = it }
}
