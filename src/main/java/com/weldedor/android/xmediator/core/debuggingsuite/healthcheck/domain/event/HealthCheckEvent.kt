/*
 * Defines what every health-check event shares: a timestamp and an SDK interface.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

/**
 * Because it is sealed, its implementers are fixed to this module and package, so a when
 * expression over it can be exhaustive.
 */
sealed interface HealthCheckEvent {
    val timestamp: Long
    val sdkInterface: SdkInterface
}
