/*
 * Immutable health-check event holding initialization flags plus a user ID and app key, both of
 * which may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

/**
 * Callers that omit isCMPAutomationEnabled get false.
 */
data class InitStartedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val test: Boolean,
    val verbose: Boolean,
    val userId: String?,
    val appKey: String?,
    val isCMPAutomationEnabled: Boolean = false
) : HealthCheckEvent
