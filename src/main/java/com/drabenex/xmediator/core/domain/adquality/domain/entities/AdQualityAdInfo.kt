package com.drabenex.xmediator.core.domain.adquality.domain.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** An ad handed to the ad-quality service: the network's own ad object and where it comes from. */
data class AdQualityAdInfo(
    val ad: Any?,
    val adUnitId: String?,
    val adType: AdType,
    val mediation: AdQualityMediation,
)
