/*
 * Records an ad of a given type closing, with its timestamp and SDK interface.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * placementId is nullable here, unlike in AdCreatedEvent, so consumers must handle a missing
 * placement.
 */
internal data class AdClosedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String?,
    val adType: AdType,
) : HealthCheckEvent
