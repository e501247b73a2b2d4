/*
 * Waits in delayMs steps until the limiter's remaining time is used up, then fires trigger once
 * and stops the limiter.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.delay

internal class RateLimitedTriggerCoroutine<T>(private val limiter: RetryState<T>, val trigger: () -> Unit) {
    suspend fun run() {
        while (true) {
            // Example: with remainingMs 2500 and delayMs 1000, the loop sleeps three times (1500,
            // 500, -500) and then triggers. If the coroutine is cancelled during delay, trigger
            // never runs.
            if (limiter.remainingMs.get() > 0) { // still waiting
                delay(limiter.delayMs)
                limiter.remainingMs.addAndGet(-limiter.delayMs)
                continue
            }
            limiter.logDebug { triggerMessage(limiter) }
            trigger()
            limiter.stop()
            break
        }
    }

    private fun triggerMessage(limiter: RetryState<T>) = "Triggering ${limiter.name}..."
}
