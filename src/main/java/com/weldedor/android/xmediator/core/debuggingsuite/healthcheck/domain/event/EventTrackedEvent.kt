/*
 * Records a named tracked event with optional key-value properties.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

/**
 * properties may be null, and its values are typed Any, so readers must cast them.
 */
internal data class EventTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val name: String,
    val properties: Map<String, Any>?,
) : HealthCheckEvent
