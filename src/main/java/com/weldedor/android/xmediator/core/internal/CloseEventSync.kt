package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Ensures that close events are processed only after all required state events
 * have been received for the given ad instance.
 */
internal class CloseEventSync(
    private val adType: AdType,
    private val dispatchers: DispatcherProvider,
) {
    /**
     * Filled as state events arrive and cleared after each completed close.
     */
    private val receivedEvents = mutableSetOf<EventType>()
    private val tag = Category("CLOSE-EVENT-SYNC")

    /**
     * Only one close can be pending; later calls are ignored until complete runs.
     */
    private var pendingCallback: (() -> Unit)? = null
    private var syncJob: Job? = null
    private val scope = CoroutineScope(dispatchers.main + SupervisorJob())

    /**
     * Rewarded ads also need EarnedReward before the close callback may run.
     */
    private val requiredEvents: Set<EventType> = if (adType == AdType.REWARDED)
        setOf(EventType.Impression, EventType.EarnedReward)
    else
        setOf(EventType.Impression)

    fun onCloseReceived(result: LoadSuccess?, callback: () -> Unit) {
        if (pendingCallback != null) return
        pendingCallback = callback

        if (requiredEvents.isEmpty() || receivedEvents.containsAll(requiredEvents)) {
            complete()
        } else {
            XMediatorLogger.warning(tag) {
                "(${adType.value}) Close received before required events " +
                    (result?.let { "- Mediation: ${it.mapping.name} - Ad network: ${it.getMappedSubNetwork()} - Instance id : ${it.information.instanceId}" } ?: "")
            }
            // Cancels any earlier wait before starting a new one, so only one waiter is active.
            syncJob?.cancel()
            syncJob = scope.launch {
                awaitRequiredEvents(result)
            }
        }
    }

    /**
     * Records a state event of the show; a close waiting only for the events now received runs.
     */
    fun onStateEvent(event: EventType) {
        if (receivedEvents.add(event) && pendingCallback != null && receivedEvents.containsAll(requiredEvents)) {
            complete()
        }
    }

    /**
     * A close whose required events never arrive still completes once the show event timeout has
     * passed.
     */
    private suspend fun awaitRequiredEvents(result: LoadSuccess?) {
        delay(ShowEventSynchronizer.TIMEOUT)
        XMediatorLogger.warning(tag) {
            "(${adType.value}) Required events ${requiredEvents - receivedEvents} not received, closing anyway" +
                (result?.let { " - Instance id : ${it.information.instanceId}" } ?: "")
        }
        complete()
    }

    /** Drops a waiting close and the events received, and stops waiting for good. */
    fun dispose() {
        syncJob?.cancel()
        syncJob = null
        pendingCallback = null
        receivedEvents.clear()
        scope.cancel()
    }

    /**
     * The callback is cleared before it is invoked, so a re-entrant close is accepted as a new one
     * instead of being dropped.
     */
    private fun complete() {
        syncJob?.cancel()
        syncJob = null
        val callback = pendingCallback
        pendingCallback = null
        callback?.invoke()
        receivedEvents.clear()
    }
}
