/*
 * Bundles one ad format's cache count with its configuration, cache, starvation, flow, waterfall,
 * retry and demand metrics; iaf may be null.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AdRepoFormatMetricsSnapshot(
    val cacheCount: Int,
    val configuration: ConfigurationMetrics,
    val cache: CacheMetrics,
    val starvation: StarvationMetrics,
    val flow: CacheFlowMetrics,
    val waterfall: WaterfallMetrics,
    val retry: RetryMetrics,
    val loadDemand: LoadDemandMetrics,
    val showDemand: ShowDemandMetrics,
    val iaf: IafState?,
)
