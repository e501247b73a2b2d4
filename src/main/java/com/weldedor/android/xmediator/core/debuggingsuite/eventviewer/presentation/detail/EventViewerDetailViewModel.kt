/*
 * Loads the details of one placement as soon as it is built and offers them as UI state, plus a
 * one-shot share payload. The init block collects getPlacementDetails.execute(placementId) in the
 * scope and stores each emission in eventsState. events maps that state through mapper.toDetails
 * for each collector. onShareClicked reads the current state and emits share info. onCleared
 * cancels the scope, which ends the collection and any pending share. Errors in launched
 * coroutines are logged by exception class name only.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventDetailsShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class EventViewerDetailViewModel(
    placementId: String,
    private val getPlacementDetails: GetPlacementDetails,
    private val scope: CoroutineScope = CoroutineScope(DispatcherHolder().context.value),
    private val mapper: ViewerEventMapper,
) {

    /**
     * Starts empty, so events first yields mapper.toDetails of an empty list before any details
     * arrive.
     */
    private val eventsState = MutableStateFlow<List<EnrichedPlacementDetails>>(listOf())
    val events: Flow<EventDetailsUI> = eventsState.map { enrichedEvents -> mapper.toDetails(enrichedEvents) }

    /**
     * Has no replay or buffer, so a share emitted while nothing collects shareInfo is dropped.
     */
    private val shareInfoFlow = MutableSharedFlow<EventDetailsShareInfo>()
    val shareInfo: Flow<EventDetailsShareInfo> = shareInfoFlow.asSharedFlow()

    private val errorHandler = CoroutineExceptionHandler { _, throwable ->
        XMediatorLogger.error(Category.debuggingSuite) { "EventViewerDetailViewModel error: ${throwable.javaClass.simpleName}" }
    }

    init {
        // Each emission replaces the whole list rather than appending to it.
        scope.launch(errorHandler){
            getPlacementDetails.execute(placementId).collect{
                eventsState.value = it
            }
        }
    }

    fun onCleared() {
        // After this the scope launches nothing more, so later share clicks have no effect.
        scope.cancel()
    }

    fun onShareClicked() {
        // A share with nothing loaded is logged and skipped instead of emitting an empty payload.
        if (eventsState.value.isEmpty())
        {
            XMediatorLogger.error(Category.debuggingSuite) { "EventViewerDetailViewModel error: No events found" }
            return
        }
        scope.launch(errorHandler) {
            // Flattens the events of every placement detail, in list order, into one list.
            shareInfoFlow.emit(EventDetailsShareInfo.from(eventsState.value.flatMap { it.placementDetails.events }))
        }
    }
}
