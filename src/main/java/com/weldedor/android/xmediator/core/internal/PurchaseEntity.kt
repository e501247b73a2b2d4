/*
 * Holds one purchase tied to a session; usdAmount, sku and name may be null.
 */
package com.weldedor.android.xmediator.core.internal

internal data class PurchaseEntity(
    val id: String,
    val sessionId: String,
    val date: Long,
    val amount: Double,
    val currency: String,
    val usdAmount: Double?,
    val sku: String?,
    val name: String?,
)
