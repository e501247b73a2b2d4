package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Ensures that close events are processed only after all required state events
 * have been received for the given ad instance.
 */
class CloseEventSync(
    private val adType: AdType,
    private val dispatchers: DispatcherHolder,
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
    private val scope = CoroutineScope(dispatchers.get() + SupervisorJob())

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
