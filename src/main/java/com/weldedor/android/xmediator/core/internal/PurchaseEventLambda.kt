/*
 * Passes a purchase event to the configuration's purchase handler and suspends until that handler
 * returns.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.PurchaseEvent

internal suspend fun PremiumApi.purchaseEventLambda(purchase: PurchaseEvent) {
    configuration.handlePurchase(purchase)
}
