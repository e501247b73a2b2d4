package com.weldedor.android.xmediator.core.internal

/**
 * iaf is the only nullable state here.
 */
internal data class AdRepoFormatMetricsSnapshot(
    val cacheCount: Int,
    val configuration: AdRepoConfiguration,
    val cache: CacheState,
    val starvation: StarvationState,
    val flow: FlowState,
    val waterfall: WaterfallState,
    val retry: RetryState,
    val loadDemand: LoadDemandState,
    val showDemand: ShowDemandState,
    val iaf: IafState?,
)
