/*
 * Holds one creative's ad network, mediation, instance and lifecycle ids, eCPM and ad type.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class CreativeAdInfo(
    val adNetwork: String,
    val mediation: String,
    val instanceId: String,
    val lifecycleId: String,
    val ecpm: Float,
    val adType: AdType,
)
