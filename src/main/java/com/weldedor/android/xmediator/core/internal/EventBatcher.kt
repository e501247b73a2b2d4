/*
 * Gathers BatchEvents into a shared pending set and sends them in batches. append adds an event
 * and flushes at once on a trigger event or when the pending count hits a multiple of the max
 * size. Otherwise it starts an idle timer, if none is running, that flushes later. flush takes the
 * whole pending set, builds an EventBatch stamped with uptime, client data and provider state, and
 * launches the send on a background scope.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class EventBatcher(
    private val config: BatchNotifierConfiguration,
    internal val limits: ServicePair,
    private val sender: Lazy<AppDetails>,
    private val contextProvider: DispatcherProvider,
    private val infoProvider: MetricsProvider,
) : EventBatcher2 {
    private val timeSource: Clock = UptimeClock()

    private var flushTimer: CancellableTimer? = null

    private val scope = CoroutineScope(SupervisorJob() + contextProvider.dispatcher.value)

    /**
     * The set is ordered by event id, so an event whose id is already pending is not added again
     * and does not raise the count.
     */
    internal val pendingEvents = AtomicReference(ConcurrentSkipListSet<BatchEvent>())

    override fun append(event: BatchEvent) {
        XMediatorLogger.info(Category.batchEvents) { "Appending event: ${event.event.name}, id = ${event.id}" }
        pendingEvents.get().add(event)

        // When banner triggers are ignored, a trigger event whose payload is a banner waterfall or
        // banner ad opportunity waits for the next size or idle flush instead.
        val triggerMatch: Boolean = if (config.triggers.contains(event.event)) {
            if (!config.ignoreBanTriggers) {
                true
            } else {
                when (val payload = event.payload) {
                    is Waterfall2 -> payload.adType != AdType.BANNER
                    is AdOpportunityPayload -> payload.adType != AdType.BANNER
                    is AppEventPayload, is NamedEntry, is SdkState -> true
                }
            }
        } else {
            false
        }

        // config.maxSize must be non-zero. With maxSize 20, adding the 20th distinct pending event
        // gives 20 % 20 == 0 and flushes even without a trigger.
        val condition: Boolean = triggerMatch || pendingEvents.get().size % config.maxSize == 0

        if (condition) {
            XMediatorLogger.info(Category.batchEvents) { "Condition met, trying to send events" }
            flush()
            return
        }

        scheduleSend()
    }

    internal fun scheduleSend() {
        // Only one timer runs at a time, so later appends do not push it back. The idle wait
        // counts from the first event queued after the last flush.
        if (flushTimer == null) {
            flushTimer = CancellableTimer(contextProvider.dispatcher.value)

            XMediatorLogger.info(Category.batchEvents) { "Sleeping for ${config.maxIdleMillis} millis" }
            flushTimer?.schedule(config.maxIdleMillis) {
                flush()
            }
        }
    }

    internal fun flush() {
        // Cancel any pending scheduled flush
        flushTimer?.cancel()
        flushTimer = null

        // Build batch in try-catch and trigger async send
        @Suppress("TooGenericExceptionCaught")
        val batch: EventBatch = try {
            // The swap gives later appends a fresh set, so each event goes into one batch at most.
            // If nothing was pending, no batch is built or sent.
            val events = pendingEvents.getAndSet(ConcurrentSkipListSet()).toTypedArray().toList()
            if (events.isEmpty()) return

            val creation: Long = timeSource.now()
            val memoryInfo: BidResponse? = infoProvider.getState()

            EventBatch(
                events = events.toList(),
                nowMillis = creation,
                clientData = sender.value,
                bidResponse = memoryInfo,
                test = TestModeResolver.resolve(EventDefaults.initSettings).testMode,
                verbose = TestModeResolver.resolve(EventDefaults.initSettings).verbose,
            )
        } catch (e: Exception) {
            // Events already taken from the pending set are not put back, so a failed build drops
            // them.
            XMediatorLogger.error(Category.batchEvents) { "Error sending batch: ${e.message}" }
            return
        }

        // The SupervisorJob keeps one failed send from cancelling the scope or other sends.
        scope.launch { SendEventsLambda(this@EventBatcher, batch)() }
    }
}
