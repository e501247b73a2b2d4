/*
 * Marks initialization completing, carrying only the shared timestamp and SDK interface.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

/**
 * Data-class equality means two completions with equal timestamp and sdkInterface compare equal.
 */
internal data class InitCompletedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
) : HealthCheckEvent
