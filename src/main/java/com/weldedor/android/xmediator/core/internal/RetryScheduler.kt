/*
 * Computes the backoff delay for each retry and hands the task to the shared PausableTaskScheduler
 * state. The task runs now only when the app is resumed, in the foreground and connected.
 * Otherwise the task and its delay wait in that state.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.autoloadingAd

class RetryScheduler(
    val config: RetryConfig,
    val state: PausableTaskScheduler,
) {

    private var currentDelay: Long = 0

    fun scheduleNext(
        shouldIncreaseDelay: Boolean,
        task: () -> Unit,
    ) {
        val previousDelay = currentDelay
        currentDelay =
            when {
                // With initialDelay 1000, multiplier 2 and maxDelay 5000, repeated increasing
                // calls give 1000, 2000, 4000, then 5000.
                currentDelay == 0L -> config.initialDelay.toLong()
                shouldIncreaseDelay -> (currentDelay * config.multiplier).toLong()
                else -> currentDelay
            }.coerceAtMost(config.maxDelay.toLong())
        XMediatorLogger.debug(Category.autoloadingAd) {
            "RetryLoad backoff: previous=$previousDelay ms, next=$currentDelay ms (shouldIncreaseDelay=$shouldIncreaseDelay)"
        }

        // The earlier job is cancelled and its pending task replaced by the new one.
        state.job?.cancel()
        state.remainingMs.set(currentDelay)
        state.pendingTask = task

        if (state.resumed && state.foreground && state.connected) {
            state.schedule(task)
        }
    }

    /** Starts the backoff over: the next retry waits config.initialDelay again. */
    fun reset() {
        currentDelay = 0
    }
}
