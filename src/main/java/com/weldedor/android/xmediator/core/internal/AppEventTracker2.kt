/*
 * Tracks an app event in a fixed order: it logs the event, notifies mediation, wraps the event's
 * name, properties and custom data in an AppEventPayload, builds a batch entry from that payload
 * and appends the entry to the batcher.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.domain.mediation.MediationManager
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AppEventTracker2(
    private val mediation: MediationManager,
    private val eventSender: SessionCreator,
    private val responseHandler: EventBatcher2
): AppEventHandler {

    override suspend fun handle(appEvent: AppEvent) {
        XMediatorLogger.info(Category.AppEvents) { "Tracking app event: $appEvent" }
        mediation.onAppEvent(appEvent)
        val adEvent = AppEventPayload(appEvent.name, appEvent.properties, appEvent.custom)
        val batchEvent = eventSender.createSession(null, EventType.AppEvent, adEvent)
        responseHandler.append(batchEvent)
        // Routing is skipped while the router has no instance, so this call does not forward
        // events tracked before the router exists.
        if (AnalyticsEventRouter.instance != null) {
            AnalyticsEventRouter.routeAppEvent(appEvent)
        }
    }
}
