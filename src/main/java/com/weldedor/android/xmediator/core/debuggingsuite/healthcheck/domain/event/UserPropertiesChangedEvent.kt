/*
 * Health-check event for a user property change; both userId and the customProperties map may be
 * null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

data class UserPropertiesChangedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val userId: String?,
    val customProperties: Map<String, Any>?
) : HealthCheckEvent
