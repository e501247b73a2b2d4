/*
 * Records the creation of an ad for a placement and ad type.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * placementId is required here, while the closed and shown events allow null.
 */
internal data class AdCreatedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String,
    val adType: AdType,
) : HealthCheckEvent
