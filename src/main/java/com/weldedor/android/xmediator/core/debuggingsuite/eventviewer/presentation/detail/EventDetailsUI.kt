/*
 * Wraps the EventDetailUI entries shown for one event.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

internal data class EventDetailsUI(
    val detailEvents: List<EventDetailUI>
)
