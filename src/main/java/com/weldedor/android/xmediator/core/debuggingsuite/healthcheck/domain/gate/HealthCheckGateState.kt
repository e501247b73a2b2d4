/*
 * Pending lasts until a resolver decides. Disabled turns health checking off, and Enabled carries
 * three independent feature flags.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate

sealed interface HealthCheckGateState {
    data object Pending : HealthCheckGateState
    data object Disabled : HealthCheckGateState
    data class Enabled(
        val analysisEnabled: Boolean,
        val debuggingSuiteEnabled: Boolean,
        val autoBadgeEnabled: Boolean
    ) : HealthCheckGateState
}
