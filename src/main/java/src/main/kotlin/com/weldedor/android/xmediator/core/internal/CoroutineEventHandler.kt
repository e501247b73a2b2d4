/*
 * Hands purchase, ad-opportunity and app events off to new coroutines on the given scope, so each
 * callback returns without waiting for the work. Each job builds a sender around this handler and
 * the event, which lets the sender reach configuration, analytics and tracker.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CoroutineEventHandler(
    private val scope: CoroutineScope,
    val configuration: PurchaseEventHandler,
    val analytics: AdOpportunityListener,
    val tracker: AppEventHandler,
) : AdEventListener2 {
    /**
     * This one context element is added to each of the three launched jobs.
     */
    private val exceptionHandler = CoroutineErrorLogger(CoroutineExceptionHandler)

    override fun onPurchase(event: PurchaseEvent) {
        scope.launch(exceptionHandler) { PurchaseEventSender(this@CoroutineEventHandler, event).send() }
    }

    override fun onAdOpportunity(event: AdOpportunityEvent) {
        scope.launch(exceptionHandler) { AdOpportunityEventSender(this@CoroutineEventHandler, event).send() }
    }

    override fun onAppEvent(event: AppEvent) {
        scope.launch(exceptionHandler) { TrackAppEventLambda(this@CoroutineEventHandler, event)() }
    }
}
