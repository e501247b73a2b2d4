/*
 * Health-check event for a tracked purchase; sku and name may be null, and price is required and
 * held as text.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

data class PurchaseTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val sku: String?,
    val name: String?,
    val price: String
) : HealthCheckEvent
