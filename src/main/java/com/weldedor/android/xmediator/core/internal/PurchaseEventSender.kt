/*
 * Passes one purchase event to the purchase handler reached through the owner's configuration;
 * send suspends until that handler returns.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.PurchaseEvent

/** Hands a purchase to the owner's purchase handler. */
internal class PurchaseEventSender(
    private val owner: CoroutineEventHandler,
    private val event: PurchaseEvent,
) {
    suspend fun send() {
        owner.configuration.handlePurchase(event)
    }
}
