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
internal class ImpressionMetricsSource(
    source: RefreshScheduler
) : MetricsSource {
    private val source: ImpressionSource = source

    /**
     * Empty adTypes or adSpaces lists are rejected with no metric value, while absent lists mean
     * no filter on that dimension.
     */
    override suspend fun process(metric: Metric, context: EvaluationContext): Any? {
        val adTypes = metric.matcher?.adTypes
        val adSpaces = metric.matcher?.adSpaces
        if (adTypes?.isEmpty() == true || adSpaces?.isEmpty() == true) {
            XMediatorLogger.warning(Category.cappingMetricsTag) { "Impression Metrics received empty adTypes or adSpaces" }
            return NoMetricValue
        }

        val filters = mutableSetOf<Any>()
        metric.matcher?.adTypes?.let { filters.add(AdTypes(it.toSet())) }
        metric.matcher?.adSpaces?.let { filters.add(AdSpaces(it.toSet())) }

        // The current session window is scoped to the session id, a rolling window to the last
        // duration up to now, and lifetime adds no time filter. For example, a 10 minute window
        // at now 600000 ms covers 0 to 600000.
        val filter = when (val w = metric.window) {
            NoWindow -> SessionId(context.sessionId)
            is RollingWindow -> TimeRangeCriteria(
                context.now.time - w.duration.inWholeMilliseconds,
                context.now.time,
            )
            AllWindow -> null
        }
        filter?.let { filters.add(it) }

        val result = when (metric.id) {
            MetricId.REVENUEL7 -> source.countByIds(filters).run { NumericMetricValue(this.toDouble()) }
            // The loaded value is divided by 1000 here, while the last-request metric below passes
            // it through unscaled.
            MetricId.IMPRESSIONSL7 -> source.loadByIds(filters).run { NumericMetricValue(this/1000) }
            MetricId.IMPRESSIONSL28 -> source.loadByIds(filters).run { NumericMetricValue(this.toDouble()) }
            MetricId.COOLDOWN -> source.upsertAll(filters).run { NumericMetricValue(this/1000.0) }
            MetricId.REVENUEL28 -> source.deleteByIds(filters).run { NumericMetricValue(this/1000.0) }
            // These metric ids are not served by this source; each logs a warning and yields no
            // metric value.
            MetricId.SESSIONS,
            MetricId.SESSIONS_LENGTH,
            MetricId.REVENUEPUSER,
            MetricId.STREAK,
            MetricId.USER_PROP,
            MetricId.SESSION_PROP,
            MetricId.REVENUE,
            MetricId.PURCHASES,
            MetricId.PIWENDING,
             -> {
                XMediatorLogger.warning(Category.cappingMetricsTag) { "Impression Metrics received unhandled ${metric.id}" }
                NoMetricValue
            }
            MetricId.IMPRESSIONS -> source.removeStale(filters).run { NumericMetricValue(this.toDouble()) }
        }
        XMediatorLogger.info(Category.cappingMetricsTag) { "Impression Metrics returned $result for ${metric.id}" }
        return result
    }
}
