/*
 * Runs after a wait ends: it logs that the sleep finished, then flushes the owner's events.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class SendEventsAfterSleep(private val owner: EventBatcher) {
    suspend operator fun invoke() {
        XMediatorLogger.info(EventFormatter.logTag) { "Finished sleeping, trying to send events" }
        owner.flush()
    }
}
