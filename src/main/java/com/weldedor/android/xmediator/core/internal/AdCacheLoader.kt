package com.weldedor.android.xmediator.core.internal

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

internal class AdCacheLoader(
    private val fetcher: RequestAdFetcher,
    private val adJobsManager: AdJobsManager,
    private val requestContext: RequestContext,
) : AdsCacher {
    private val loadedAds = ConcurrentHashMap<PlacementRequest, MetricsResult>()

    /** Loads the metric of every rule condition and registers the condition's predicate on it. */
    suspend fun loadAllPlacements() {
        val config = adJobsManager.config
        val rules = config.rules

        // Built once, so every condition in this pass shares the same request time and session.
        val impressionContext = ImpressionContext(
            requestDate = Date(requestContext.clock.now()),
            sessionId = requestContext.sessionManager.currentSession.sessionId,
            sessionLimits = config.rollingWindow.limit,
        )

        for (rule in rules) {
            for (condition in rule.conditions) {
                // A metric shared by several conditions is fetched once per condition; the map
                // keeps only the last result for it.
                loadAdSource(condition.metric, impressionContext).register(condition.predicate)
            }
        }
    }

    suspend fun loadAdSource(
        metric: PlacementRequest,
        context: ImpressionContext,
    ): MetricsResult = fetcher.process(metric, context).also { loadedAds[metric] = it }
}
