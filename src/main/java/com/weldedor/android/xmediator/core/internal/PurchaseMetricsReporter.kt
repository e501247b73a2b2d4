/*
 * Computes purchase metrics for a Metric and EvaluationContext from data held by NetworkLoader.
 * process picks the data source from the metric's window, then computeMetric sums purchase counts
 * or amounts, keeping only the matcher's skus when a set is given. A null sku set counts all
 * purchases, while an empty set stops evaluation early. Missing data and unknown metric ids both
 * end in NoMetricValue with a logged warning.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseMetricsReporter(repository: NetworkLoader) : MetricsSource {
    private val repository: NetworkLoader = repository

    // region ActionHandler
    override suspend fun process(metric: Metric, context: EvaluationContext): MetricsResult {
        // An empty sku set would match no purchase, so it returns NoMetricValue before any data is
        // read. A null matcher or null skus skip this check.
        if (metric.matcher?.skus?.isEmpty() == true) {
            XMediatorLogger.warning(Category.metrics) { emptySkuMessage() }
            return NoMetricValue
        }

        // A RollingWindow covers the duration up to now. For example, with now.time 10000 and a
        // 3-second duration, the range is 7000 to 10000.
        return when (val pacing = metric.window) {
            NoWindow -> repository.fetch(context.sessionId)
            is RollingWindow -> repository.waitForPacing(
                from = context.now.time - pacing.duration.inWholeMilliseconds,
                to = context.now.time,
            )
            AllWindow -> repository.load()
        }
            ?.let { data ->
                computeMetric(metric, data, metric.matcher?.skus)
            }
            ?.also { result -> XMediatorLogger.info(Category.metrics) { returnedMessage(result, metric) } }
            ?: run {
                // This is reached when the chosen source returns null. An unhandled metric id
                // instead returns NoMetricValue from computeMetric and is still logged as
                // returned.
                XMediatorLogger.warning(Category.metrics) { noReportMessage(metric, context) }
                NoMetricValue
            }
    }
    // endregion

    // region Private
    private fun computeMetric(metric: Metric, data: PcInstanceListDTO, skus: Set<String>?): MetricsResult =
        when (metric.id) {
            // PURCHASES adds purchase counts; for example, counts 2 and 3 give 5, summed as Long
            // to avoid Int overflow.
            MetricId.PURCHASES -> NumericMetricValue(
                data.purchases
                    .filter { skus == null || it.sku in skus }
                    .sumOf { it.purchaseCount.toLong() },
            )

            // PIWENDING adds the amounts as stored (their USD amounts, as the backend converted them).
            MetricId.PIWENDING -> NumericMetricValue(
                data.purchases
                    .filter { skus == null || it.sku in skus }
                    .sumOf { it.totalAmount },
            )

            else -> {
                XMediatorLogger.warning(Category.metrics) { unhandledMessage(metric) }
                NoMetricValue
            }
        }
    // endregion

    // region Messages
    private fun emptySkuMessage() = "Purchases Metrics received empty sku"
    private fun noReportMessage(metric: Metric, context: EvaluationContext) =
        "Purchases Metrics found no report for window ${metric.window}, context $context"

    private fun returnedMessage(result: MetricsResult, metric: Metric) =
        "Purchases Metrics returned $result for metric ${metric.id}"

    private fun unhandledMessage(metric: Metric) =
        "Purchases Metrics received unhandled ${metric.id}"
    // endregion
}
