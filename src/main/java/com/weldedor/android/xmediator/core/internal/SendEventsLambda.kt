/*
 * Sends one event batch through executeRequest, logging the batch first. On an error result it
 * logs the failure, puts the batch's events back in the queue's pending events and asks the queue
 * to schedule another send. A success needs no further action.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.executeRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Sends a batch of events and puts the events back in the queue when sending fails.
 */
internal class SendEventsLambda(
    val queue: EventBatcher,
    val batch: EventBatch
) {
    suspend operator fun invoke() {
        XMediatorLogger.info(Category.events) { describeBatch(batch) }

        val sendResult = executeRequest("xmediator/events") {
            sendBatch(queue.limits, batch)
        }

        // The value of this when is unused, so invoke returns Unit in both cases.
        when (sendResult) {
            is Either.Success -> sendResult

            is Either.Error -> {
                XMediatorLogger.info(Category.events) {
                    describeFailure(batch, sendResult.error)
                }

                queue.pendingEvents.get().addAll(batch.events)

                // Scheduling runs after the events are re-added, so the next send can include the
                // failed events.
                queue.scheduleSend()

                sendResult
            }
        }
    }

    /**
     * These builders are passed to the logger as lambdas, so the formatting only runs when the
     * logger invokes them.
     */
    companion object {
        fun describeBatch(batch: EventBatch): String =
            "Send ${batch.events.size} events: [${EventFormatter.format(batch.events)}]"

        fun describeFailure(batch: EventBatch, e: HttpError): String =
            "Batch of ${batch.events.size} events failed: $e"
    }
}
