/*
 * Keeps every saved viewer event in memory, in save order, inside a state flow that is replaced
 * with a longer list on each save. Both read flows are derived from that one list, so every save
 * makes them emit again: one gives the newest event per placement, the other gives the details of
 * all events for a single placement.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class InMemoryEventViewerRepository : EventViewerRepository {
    /**
     * Holds all events ever saved, oldest first; nothing is ever removed.
     */
    private val eventsFlow = MutableStateFlow(listOf<ViewerEvent>())

    // Latest saved event of each placement
    override val placementsLatestEvents: Flow<List<ViewerEvent>>
        get() = eventsFlow.map { events ->
            events.groupBy { it.placementId }.map { (_, placementEvents) -> placementEvents.last() }
        }

    /**
     * Gives the details in save order, or an empty list if the placement has no events.
     */
    override fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>> =
        eventsFlow.map { events ->
            events.filter { it.placementId == placementId }.map { it.placementDetails }
        }

    override fun saveEvent(event: ViewerEvent) {
        // Builds a new list rather than changing the old one, so the state flow sees a different
        // value and emits it.
        eventsFlow.value = eventsFlow.value + event
    }

}
