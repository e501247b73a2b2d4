/*
 * Marks initialization failing, with no cause or details carried.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

/**
 * Its fields match InitCompletedEvent's, so only the type tells the two apart.
 */
internal data class InitFailedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
) : HealthCheckEvent
