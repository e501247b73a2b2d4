package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Handler for retrieving impression metrics (e.g., impression counts) based on a specific metric and evaluation context.
 *
 * This handler queries the impression metrics store to retrieve statistical information about ad impressions
 * or similar data, supporting rolling windows, lifetime metrics, and ad type/ad space filtering taken from the metric.
 *
 * @param source The data source for retrieving impression metrics
 */
class ImpressionMetricsSource(
    source: SetQueryDaoImpl
) : ActionHandler {
    private val source: SetQueryDao = source

    /**
     * Empty adTypes or adSpaces lists are rejected with no metric value, while absent lists mean
     * no filter on that dimension.
     */
    override suspend fun process(metric: Metric, context: EvaluationContext): Any? {
        val adTypes = metric.filters?.adTypes
        val adSpaces = metric.filters?.adSpaces
        if (adTypes?.isEmpty() == true || adSpaces?.isEmpty() == true) {
            XMediatorLogger.warning(Category.cappingMetricsTag) { "Impression Metrics received empty adTypes or adSpaces" }
            return NoMetricValue
        }

        val filters = mutableSetOf<Filter>()
        metric.filters?.adTypes?.let { filters.add(AdTypeFilter(it.toSet())) }
        metric.filters?.adSpaces?.let { filters.add(AdSpaceFilter(it.toSet())) }

        // Lifetime is scoped to the current session, a rolling window to the last duration up to
        // now, and a lifetime timespan adds no time filter. For example, a 10 minute window at now
        // 600000 ms covers 0 to 600000.
        val filter = when (val w = metric.window) {
            LifetimeWindow -> SessionId(context.sessionId)
            is RollingWindow -> TimeRangeCriteria(
                fromTimestampMs = context.now.time - w.duration.inWholeMilliseconds,
                until = context.now.time,
            )
            LifetimeTimespan -> null
        }
        filter?.let { filters.add(it) }

        val result = when (metric.id) {
            CountMetric -> source.countByIds(filters).run { NumericMetricValue(this.toDouble()) }
            // The loaded value is divided by 1000 here, while the last-request metric below passes
            // it through unscaled.
            MinutesElapsedSinceLastAd -> source.loadByIds(filters).run { NumericMetricValue(this/1000) }
            MinutesElapsedSinceLastRequest -> source.loadByIds(filters).run { NumericMetricValue(this.toDouble()) }
            CreateMetricRequest -> source.upsertAll(filters).run { NumericMetricValue(this/1000.0) }
            DeleteMetricRequest -> source.deleteByIds(filters).run { NumericMetricValue(this/1000.0) }
            // These metric ids are not served by this source; each logs a warning and yields no
            // metric value.
            CountUniqueDaysWithAds,
            CountUniqueDaysWithActivityCohort,
            CountUniqueHoursWithAds,
            CountUniqueHoursWithActivityCohort,
            MinutesElapsedSinceFirstAd,
            MinutesElapsedSinceInstall,
            CountClicksMetric,
            MinutesElapsedSinceLastClick,
            CountRequestsMetric,
             -> {
                XMediatorLogger.warning(Category.cappingMetricsTag) { "Impression Metrics received unhandled ${metric.id}" }
                NoMetricValue
            }
            ImpressionRevenuePercentileMetric -> source.removeStale(filters).run { NumericMetricValue(this.toDouble()) }
        }
        XMediatorLogger.info(Category.cappingMetricsTag) { "Impression Metrics returned $result for ${metric.id}" }
        return result
    }
}
