package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dispatches each event type on its own coroutine in the given scope, so callers never block on
 * delivery.
 */
internal class CoroutineEventHandler(
    private val scope: CoroutineScope,
    private val configuration: PurchaseEventHandler,
    private val analytics: AdOpportunityListener,
    private val tracker: AppEventHandler,
) : AdEventListener2 {
    /**
     * Every launch shares this handler, so a failure in one event's sender is routed here instead
     * of to the scope's default handling.
     */
    private val exceptionHandler = EventExceptionHandler(CoroutineExceptionHandler)

    override fun onPurchase(event: PurchaseEvent) {
        scope.launch(block = PurchaseEventSender(this, event), context = exceptionHandler)
    }

    override fun onAdOpportunity(event: AdOpportunityEvent) {
        scope.launch(block = AdOpportunityEventSender(this, event), context = exceptionHandler)
    }

    override fun onAppEvent(event: AppEvent) {
        scope.launch(block = TrackAppEventLambda(this, event), context = exceptionHandler)
    }
}
