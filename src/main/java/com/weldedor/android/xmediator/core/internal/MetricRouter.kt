/*
 * Dispatches each metric by its id to one of four MetricsSource delegates, and is itself a
 * MetricsSource, so callers see a single source. Impression, cooldown and revenue metrics are
 * split further by their matcher's ad spaces and their window.
 */
package com.weldedor.android.xmediator.core.internal

// Routes a metric request to the right source.
internal data class MetricRouter(
    private val segmentationSession: MetricsSource,
    private val impressions: MetricsSource,
    private val purchases: MetricsSource,
    private val properties: MetricsSource,
) : MetricsSource {

    override suspend fun process(
        request: Metric,
        ctx: EvaluationContext
    ): Any? = when (request.id) {
        MetricId.SESSIONS,
        MetricId.SESSIONS_LENGTH,
        MetricId.REVENUEPUSER,
        MetricId.STREAK -> segmentationSession.process(request, ctx)

        MetricId.USER_PROP,
        MetricId.SESSION_PROP -> properties.process(request, ctx)

        MetricId.IMPRESSIONS,
        MetricId.IMPRESSIONSL7,
        MetricId.IMPRESSIONSL28,
        MetricId.COOLDOWN,
        MetricId.REVENUE,
        MetricId.REVENUEL7,
        MetricId.REVENUEL28 -> {
            // A null matcher or an empty ad space list both count as having no ad spaces.
            val hasAdSpaces = !request.matcher?.adSpaces.isNullOrEmpty()
            when {
                // Matchers with ad spaces are resolved by the impressions source.
                hasAdSpaces -> impressions

                else -> when (val window = request.window) {
                    // Unbounded or absent windows always go to the segmentation session source.
                    NoWindow, AllWindow -> segmentationSession
                    is RollingWindow ->
                        if (window.duration.inWholeSeconds <= ctx.rollingWindowLimit.inWholeSeconds) {
                            // Compared in whole seconds, and the bound is inclusive: with a 28-day
                            // limit, a 7-day or an exactly 28-day window goes to impressions,
                            // while a 90-day window goes to the segmentation session.
                            impressions
                        } else {
                            segmentationSession
                        }
                }
            }.process(request, ctx)
        }

        MetricId.PURCHASES,
        MetricId.PIWENDING -> purchases.process(request, ctx)
    }
}
