/*
 * Health-check event carrying only the Boolean outcome of an initialization check.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

data class IsInitializedCheckedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val result: Boolean
) : HealthCheckEvent
