/*
 * Holds one analytics event together with the session, consent, device and app context sent with
 * it; events order and compare by id alone.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

internal data class BatchEvent(
    val id: String,
    val event: EventType,
    val timestamp: Long,
    val sessionId: String,
    val userProperties: UserProperties,
    val consent: CmpEnrichedConsent,
    val sessionScope: SessionScope?,
    val globalStatsReport: GlobalStatsReport,
    val device: Device,
    val appDetails: AppDetails,
    val payload: AdSessionBase,
) : Comparable<BatchEvent> {
    /**
     * Sorted sets such as the batcher's pending set treat two events with the same id as one and
     * keep the first added.
     */
    override fun compareTo(other: BatchEvent): Int {
        return id.compareTo(other.id)
    }
}
