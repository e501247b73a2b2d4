/*
 * Public entry point for tracking purchases, ad opportunities and app events. Each call first
 * records the event with the health check, tagged as coming from the simplified SDK interface,
 * then forwards it to the wrapped listener.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.AdEventListener2

/**
 * The internal constructor means only code in this module can create a tracker.
 */
class EventTracker internal constructor(private val tracker: AdEventListener2) {
    fun track(purchaseEvent: PurchaseEvent) {
        // The health check is recorded before forwarding, so it is logged even if the listener
        // throws.
        HealthCheck.purchaseTracked(SdkInterface.Simplified, purchaseEvent)
        tracker.onPurchase(purchaseEvent)
    }

    fun track(adOpportunityEvent: AdOpportunityEvent) {
        HealthCheck.adOpportunityTracked(SdkInterface.Simplified, adOpportunityEvent)
        tracker.onAdOpportunity(adOpportunityEvent)
    }

    fun track(appEvent: AppEvent) {
        HealthCheck.eventTracked(SdkInterface.Simplified, appEvent)
        tracker.onAppEvent(appEvent)
    }
}
