/*
 * Waits out a timeout's deadline in 200 ms ticks, then calls onDrained and cancels.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.delay

internal fun interface DrainWaitLambda {

    suspend fun invoke()

    suspend fun TerminalTimeout.invoke(onDrained: suspend () -> Unit) {
        // A deadline of 500 ends after three ticks, at -100.
        while (deadline.get() > 0L) {
            delay(200)
            deadline.addAndGet(-200)
        }
        onDrained()
        cancel()
    }
}
