/*
 * Groups a waterfall with its adapter configurations, placement id, ad type and custom properties.
 * resolutionExtraTime may be null. Being a data class, it has structural equality and copy.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlin.time.Duration

internal data class WaterfallResolveData(
    val waterfall: Waterfall,
    val instances: List<WaterfallAdapterConfiguration>,
    val placementId: String,
    val adType: AdType,
    val customProperties: CustomProperties,
    val resolutionExtraTime: Duration?,
)
