/*
 * Turns the repository's stream of latest events, one per placement, into a list sorted newest
 * first, with each event paired with its placement's name from the PlacementRepository.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The latest event of each placement, newest first, with the placement's name from the suite init. */
internal class GetLatestEvents(
    private val repository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    /**
     * Each emission is sorted and enriched again. An unknown placement id gives a null name; the
     * event is kept, not dropped.
     */
    fun execute(): Flow<List<EnrichedViewerEvent>> = repository.placementsLatestEvents.map { events ->
        events.sortedByDescending { it.timestamp }.map { EnrichedViewerEvent(it, placementRepository.get(it.placementId)?.name) }
    }
}

