/*
 * Records an ad being shown, with an optional placement and an optional ad space.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * It is the only event here that carries both placementId and adSpace, and either may be null.
 */
internal data class AdShownEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String?,
    val adType: AdType,
    val adSpace: String?,
) : HealthCheckEvent
