/*
 * Turns a metric definition into a numeric value drawn from session statistics. process picks the
 * ad types to count, then fetches a report for the metric's window from the repository. It hands
 * that report to calculateValue, which maps each metric id to one figure from it. Unsupported ids
 * also give NoMetricValue, with a warning.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Computes session metrics from a SessionStatsReport fetched per the request's window; any missing
 * input yields NoMetricValue rather than a value.
 */
internal class SessionMetricCalculator(
        private val reportSource: SessionStatsRepository
) : MetricsSource {

    override suspend fun process(metric: Metric, context: EvaluationContext): MetricsResult {
        // A metric without a matcher counts all ad types; a matcher with an empty set stops here.
        val adTypes = metric.matcher?.adTypes ?: AdType.all()
        if (adTypes.isEmpty()) {
            XMediatorLogger.warning(Category.metrics) { emptyAdTypesMessage(metric) }
            return NoMetricValue
        }
        // The window picks the report: the current session by id, a rolling span ending at now, or
        // the whole lifetime. E.g. now at 10_000_000 ms with a one-hour window of 3_600_000 ms
        // asks for the period from 6_400_000 to 10_000_000.
        val report = when (metric.window) {
            NoWindow -> reportSource.generateReportForSession(context.sessionId)
            is RollingWindow -> {
                val currentTime = context.now.time
                val duration = metric.window.duration.inWholeMilliseconds
                val beginAt = currentTime - duration
                reportSource.generateReportForPeriod(beginAt, currentTime)
            }
            AllWindow -> reportSource.generateLifetimeReport()
        }

        if (report == null) {
            XMediatorLogger.warning(Category.metrics) { noReportMessage(metric, context) }
            return NoMetricValue
        }

        val value = calculateValue(metric, report, adTypes)
        XMediatorLogger.info(Category.metrics) { calculatedMessage(metric, report, adTypes, value) }

        return value
    }

    companion object {
        /**
         * There is no else branch, so a new MetricId needs a case here before this compiles.
         * Several ratios return 0.0 instead of dividing by zero.
         */
        fun calculateValue(metric: Metric, report: SessionStatsReport, adTypes: Set<AdType>): MetricsResult =
                when (metric.id) {
                    MetricId.SESSIONS -> NumericMetricValue(report.sessionCount.toDouble())
                    MetricId.SESSIONS_LENGTH -> NumericMetricValue(report.totalTime / 1_000.0)
                    MetricId.REVENUEPUSER -> NumericMetricValue(report.activeTime / 1_000.0)

                    // Uses a fixed set of types and ignores adTypes. It takes active time minus
                    // the summed durations of interstitial, rewarded and app-open stats, with null
                    // durations as zero, floors that at zero and divides by 1,000. E.g. 120_000
                    // active with 20_000 summed gives 100.0, and 150_000 summed gives 0.0.
                    MetricId.STREAK -> {
                        val types = listOf(AdType.INTERSTITIAL, AdType.REWARDED, AdType.APP_OPEN)
                        val intAndReward = report.adTypeStats.filterKeys { types.contains(it) }
                        val sum = intAndReward.values.sumOf { it.sumDuration ?: 0L }
                        NumericMetricValue((report.activeTime - sum).coerceAtLeast(0L) / 1_000.0)
                    }

                    MetricId.USER_PROP,
                    MetricId.SESSION_PROP,
                    MetricId.PURCHASES,
                    MetricId.PIWENDING -> {
                        XMediatorLogger.warning(Category.metrics) {
                            unhandledMetricMessage(metric)
                        }
                        NoMetricValue
                    }

                    MetricId.IMPRESSIONS -> NumericMetricValue(report.sessionCountFor(adTypes).toDouble())
                    MetricId.IMPRESSIONSL7 -> NumericMetricValue(report.sumRatioFor(adTypes) / 1_000)

                    MetricId.IMPRESSIONSL28 -> NumericMetricValue(report.sumRatioFor(adTypes))
                    MetricId.COOLDOWN -> NumericMetricValue(report.totalTimeFor(adTypes) / 1_000.0)

                    // Share of active time taken by the chosen types, e.g. 30_000 over 120_000
                    // gives 0.25; zero active time gives 0.0.
                    MetricId.REVENUE -> {
                        val typeTime = report.totalTimeFor(adTypes)
                        val activeTime = report.activeTime
                        NumericMetricValue(
                                if (activeTime > 0) (typeTime).toDouble() / activeTime
                                else 0.0
                        )
                    }

                    // sumRatioFor divided by sessionCountFor for the chosen types; a zero count
                    // gives 0.0.
                    MetricId.REVENUEL7 -> {
                        val totalCount = report.sessionCountFor(adTypes)
                        NumericMetricValue(
                                if (totalCount > 0) report.sumRatioFor(adTypes) / totalCount
                                else 0.0
                        )
                    }

                    // Total time of the chosen types per close, with null close counts as zero,
                    // then divided by 1,000. E.g. 45_000 over 3 closes gives 15_000, then 15.0; no
                    // closes gives 0.0.
                    MetricId.REVENUEL28 -> {
                        val stats = report.adTypeStats.filterKeys { adTypes.contains(it) }
                        val countClose = stats.values.sumOf { it.closes ?: 0 }

                        val result = if (countClose > 0) {
                            report.totalTimeFor(adTypes).toDouble() / countClose
                        } else {
                            0.0
                        }
                        NumericMetricValue(result / 1_000.0)
                    }
                }

        private fun unhandledMetricMessage(metric: Metric) =
                "Session metrics received unhandled ${metric.id}"

        private fun emptyAdTypesMessage(metric: Metric) =
                "Session Metrics received empty adTypes. Metric: $metric"

        private fun noReportMessage(metric: Metric, context: EvaluationContext) =
                "No report found for window ${metric.window}, context $context"

        private fun calculatedMessage(metric: Metric, report: SessionStatsReport, adTypes: Set<AdType>, value: Any) =
                "Session Metrics calculated for metric $metric, report $report, adTypes $adTypes, value $value"
    }
}
