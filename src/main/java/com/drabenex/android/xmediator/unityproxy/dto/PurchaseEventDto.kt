/*
 * Holds purchase data and converts it field by field into the core PurchaseEvent, passing amount,
 * currency and the optional sku, name and transactionId in that order.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.PurchaseEvent

class PurchaseEventDto(
    val amount: Double,
    val currency: String,
    val sku: String?,
    val name: String?,
    val transactionId: String?,
) {
    internal fun toPurchaseEvent(): PurchaseEvent = PurchaseEvent(
        amount,
        currency,
        sku,
        name,
        transactionId,
    )
}
