/*
 * Records that an adapter, identified by name, was already initialized.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

/**
 * As a data class, equality covers timestamp, sdkInterface and name.
 */
internal data class AdapterAlreadyInitializedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val name: String,
) : HealthCheckEvent
