package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** The payload of an ad's request, impression and show events: its load result, and where and how it was shown. */
internal data class Waterfall2(
    val placementId: String,
    val adType: AdType,
    val result: InternalLoadResult,
    val stats: Map<String, Any>,
    val showDetails: ShowDetails?,
    val adReadinessReport: AdReadinessReport?,
    val discardedCachedInstances: List<DiscardedCachedInstance>?,
    val appSpace: String?,
    val winnerInstance: LoadResultRaw?,
) : AdSessionBase()
