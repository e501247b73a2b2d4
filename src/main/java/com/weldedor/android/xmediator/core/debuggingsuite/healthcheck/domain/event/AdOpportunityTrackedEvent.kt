/*
 * Records a tracked ad opportunity by ad type and an optional ad space.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * No placementId is carried, and adSpace may be null.
 */
internal data class AdOpportunityTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val adType: AdType,
    val adSpace: String?,
) : HealthCheckEvent
