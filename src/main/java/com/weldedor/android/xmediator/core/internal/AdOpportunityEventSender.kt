/*
 * Hands one ad opportunity event to the owner's analytics tracker each time send is called.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent

internal class AdOpportunityEventSender(
    private val owner: CoroutineEventHandler,
    private val event: AdOpportunityEvent,
) {
    suspend fun send() {
        owner.analytics.track(event)
    }
}
