package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Computes session metrics from a SessionStatsReport fetched per the request's window; any missing
 * input yields MetricsEmpty rather than a value.
 */
internal class SessionMetricCalculator(
        private val reportSource: ConfigSource<SessionStatsReport>
) : MetricsSource {

    override suspend fun process(metric: ImpressionRequest, context: ImpressionContext): MetricsResult {
        val adTypes = metric.matcher?.adTypes ?: AdType.all()
        // An explicit empty matcher set is rejected, while a null matcher falls back to every ad
        // type.
        if (adTypes.isEmpty()) {
            warning(MetricsLogTag.LOG_TAG, MetricsLogTag.INSTANCE) { emptyAdTypesMessage(metric) }
            return MetricsEmpty
        }
        val report = when (metric.window) {
            NoWindow -> reportSource.fetchConfig(context.sessionId)
            is TimeWindow -> {
                val currentTime = context.now.time
                val duration = metric.window.duration.inWholeMilliseconds
                // Window start is now minus the duration, e.g. now 100000 ms with a 30 s window
                // fetches from 70000 to 100000.
                val beginAt = currentTime - duration
                reportSource.fetchWithTimeout(beginAt, currentTime)
            }
            AllWindow -> reportSource.fetchByKey()
        }

        // Any window kind can come back with no report; log and return empty instead of computing
        // on nothing.
        if (report == null) {
            warning(MetricsLogTag.LOG_TAG, MetricsLogTag.INSTANCE) { noReportMessage(metric, context) }
            return MetricsEmpty
        }

        val value = calculateValue(metric, report, adTypes)
        info(MetricsLogTag.LOG_TAG, MetricsLogTag.INSTANCE) { calculatedMessage(metric, report, adTypes, value) }

        return value
    }

    companion object {
        fun calculateValue(metric: ImpressionRequest, report: SessionStatsReport, adTypes: Set<AdType>): MetricsResult =
                when (metric.metric) {
                    SessionMetrics.SESSION_COUNT -> MetricValue(report.sessionCount.toDouble())
                    // Report times are in milliseconds, so dividing by 1000.0 yields seconds as a
                    // Double.
                    SessionMetrics.TOTAL_TIME -> MetricValue(report.totalTime / 1_000.0)
                    SessionMetrics.ACTIVE_TIME -> MetricValue(report.activeTime / 1_000.0)

                    SessionMetrics.PASSIVE_TIME -> {
                        // Passive time is active time minus time spent in these full-screen types,
                        // regardless of the requested adTypes.
                        val types = listOf(AdType.INTERSTITIAL, AdType.REWARDED, AdType.APP_OPEN)
                        val intAndReward = report.adTypeStats.filterKeys { types.contains(it) }
                        // Stats with no recorded duration count as zero.
                        val sum = intAndReward.values.sumOf { it.sumDuration ?: 0L }
                        // Clamped at zero so overlapping durations never give negative seconds,
                        // e.g. active 5000, fullscreen 7000 gives 0.0.
                        MetricValue((report.activeTime - sum).coerceAtLeast(0L) / 1_000.0)
                    }

                    // These metrics are not computed here; they log a warning and produce no
                    // value.
                    SessionMetrics.CLICKS_COUNT,
                    SessionMetrics.IMPRESSIONS,
                    SessionMetrics.REVENUE,
                    SessionMetrics.AD_RENDERED_COUNT -> {
                        warning(MetricsLogTag.LOG_TAG, MetricsLogTag.INSTANCE) {
                            unhandledMetricMessage(metric)
                        }
                        MetricsEmpty
                    }

                    SessionMetrics.AD_OPPORTUNITY_COUNT -> MetricValue(report.sessionCountFor(adTypes).toDouble())
                    // Unlike the time metrics, this divides the ratio sum by 1000, turning a
                    // percent-style sum into a smaller unit.
                    SessionMetrics.AD_RENDERED_RATE -> MetricValue(report.sumRatioFor(adTypes) / 1_000)

                    SessionMetrics.AD_RENDERED_PERCENT -> MetricValue(report.sumRatioFor(adTypes))
                    SessionMetrics.AD_TYPE_TIME -> MetricValue(report.totalTimeFor(adTypes) / 1_000.0)

                    SessionMetrics.ACTIVE_TIME_RATE -> {
                        val typeTime = report.totalTimeFor(adTypes)
                        val activeTime = report.activeTime
                        // Guarded so a report with no active time gives 0.0 instead of dividing by
                        // zero.
                        MetricValue(
                                if (activeTime > 0) (typeTime).toDouble() / activeTime
                                else 0.0
                        )
                    }

                    SessionMetrics.AVG_AD_RENDERED_RATE -> {
                        val totalCount = report.sessionCountFor(adTypes)
                        MetricValue(
                                if (totalCount > 0) report.sumRatioFor(adTypes) / totalCount
                                else 0.0
                        )
                    }

                    SessionMetrics.AVG_DISPLAY_TIME -> {
                        val stats = report.adTypeStats.filterKeys { adTypes.contains(it) }
                        // Closes missing from a stat count as zero; with no closes the average is
                        // 0.0 rather than a division by zero.
                        val countClose = stats.values.sumOf { it.closes ?: 0 }

                        val result = if (countClose > 0) {
                            report.totalTimeFor(adTypes).toDouble() / countClose
                        } else {
                            0.0
                        }
                        // Average per close is in milliseconds and is converted to seconds, e.g.
                        // 9000 ms over 3 closes gives 3.0.
                        MetricValue(result / 1_000.0)
                    }
                }

        private fun unhandledMetricMessage(metric: ImpressionRequest) =
                "Session metrics received unhandled ${metric.metric}"

        private fun emptyAdTypesMessage(metric: ImpressionRequest) =
                "Session Metrics received empty adTypes. Metric: $metric"

        private fun noReportMessage(metric: ImpressionRequest, context: ImpressionContext) =
                "No report found for window ${metric.window}, context $context"

        private fun calculatedMessage(metric: ImpressionRequest, report: SessionStatsReport, adTypes: Set<AdType>, value: Any) =
                "Session Metrics calculated for metric $metric, report $report, adTypes $adTypes, value $value"
    }
}
