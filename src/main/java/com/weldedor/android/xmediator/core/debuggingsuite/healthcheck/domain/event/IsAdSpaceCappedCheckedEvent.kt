/*
 * Health-check event pairing an ad space and ad type with the Boolean result of a capped check.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class IsAdSpaceCappedCheckedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val adSpace: String,
    val adType: AdType,
    val result: Boolean
) : HealthCheckEvent
