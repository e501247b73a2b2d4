/*
 * The contract between the event viewer's actions and the event store: two read streams and one
 * write.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.Flow

/** The ad events the event viewer shows, in the order they were saved. */
internal interface EventViewerRepository {
    /**
     * One event per placement. GetLatestEvents applies its own newest-first order on top of this
     * stream.
     */
    val placementsLatestEvents: Flow<List<ViewerEvent>>

    fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>>

    fun saveEvent(event: ViewerEvent)
}
