/*
 * Health-check event for a readiness check; placementId may be null, while adType and the Boolean
 * result are required.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class IsReadyCheckedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String?,
    val adType: AdType,
    val result: Boolean
) : HealthCheckEvent
