/*
 * Counts down the scheduler's shared delay in 200 ms steps, then logs, runs the action and stops
 * the scheduler.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.delay

internal class DelayedTrigger(
    private val scheduler: DelayedTaskScheduler,
    private val action: () -> Unit,
) {
    suspend fun run() {
        // The counter is re-read on every pass, so raising it elsewhere extends the wait; for
        // example, 500 takes three steps (300, 100, -100).
        while (scheduler.delayMs.get() > 0) {
            delay(200)
            scheduler.delayMs.addAndGet(-200)
        }
        scheduler.debugLog { describeTrigger(scheduler) }
        action()
        scheduler.stop()
    }

    private companion object {
        fun describeTrigger(scheduler: DelayedTaskScheduler) = "Triggering ${scheduler.name}..."
    }
}
