package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.delay

internal class TriggerWithDelayLambda(private val owner: PausableScheduler) {

    // Counts the remaining delay down in 200 ms steps, then fires the action once.
    suspend operator fun invoke() {
        while (true) {
            // The delay is only checked every 200 ms, so firing can lag by up to one step; a 500
            // ms delay fires after three steps, 600 ms.
            if (owner.lastDelayMs.get() > 0) {
                delay(200)
                owner.lastDelayMs.addAndGet(-200)
            } else {
                owner.logDebug { "Triggering ${owner.name}..." }
                owner.action?.invoke()
                // Marked cancelled before stop() so the scheduler does not fire the action again.
                owner.cancelled = true
                owner.stop()
                return
            }
        }
    }
}
