/*
 * Exposes the latest-events stream mapped to row models, with no state beyond that flow.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The event list: each placement's latest event as a row. */
internal class EventViewerViewModel(
    getLatestEvents: GetLatestEvents,
    viewerEventMapper: ViewerEventMapper,
) {
    /**
     * Built once at construction. Each collector runs its own pass through GetLatestEvents and the
     * mapper, and every upstream emission is mapped in full.
     */
    val latestEvents: Flow<List<ViewerEventUI>> = getLatestEvents.execute().map { viewerEventMapper.toUI(it) }

    /** Nothing to release: the screen collects [latestEvents] in its own scope. */
    fun onCleared() = Unit
}
