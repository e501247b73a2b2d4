package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Payload of an AdOpportunity event: whether an ad of this type could show in the ad space now. */
internal data class AdOpportunityPayload(
    val adType: AdType,
    val adSpace: String?,
    val isReady: Boolean,
    val isCapped: Boolean,
    val readyPlacements: Set<String>,
    val cappingRules: Set<String>,
) : AdSessionBase()
