/*
 * Runs a loop in the caller's coroutine scope that waits one interval and then asks the SDK state
 * emitter for a snapshot. It stops the emitter once the returned emission count reaches the
 * emitter's maximum. The loop ends only when the scope is no longer active. Cancellation is
 * rethrown, while any other failure is only logged so the next tick still runs.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException
import kotlin.time.Duration

internal class PeriodicEmitter(
    private val interval: Duration,
    private val emitter: SdkStateEmitter,
) {
    suspend fun CoroutineScope.emitPeriodically() {
        while (isActive) {
            // The delay comes before the work, so the first snapshot is taken one full interval
            // after the loop starts.
            delay(interval)
            try {
                val emissions = emitter.emitSnapshot()
                val maxEmissions = emitter.maxEmissions
                // The check needs both values. For example, 5 emissions with a maximum of 5 stops
                // the emitter, while a null from either side skips the check.
                if (emissions != null && maxEmissions != null && emissions >= maxEmissions) {
                    XMediatorLogger.info(Category.stateCategory) { emissionWindowMessage() }
                    emitter.stop()
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope ends the loop instead of being logged as
                // an emit failure by the general catch below.
                throw e
            } catch (e: Exception) {
                XMediatorLogger.error(Category.stateCategory) {
                    e.emitFailureMessage()
                }
            }
        }
    }
}

private fun emissionWindowMessage(): String =
    "Max emission window reached, stopping emitter"

private fun Exception.emitFailureMessage(): String =
    "Failed to emit SDK state: $message"
