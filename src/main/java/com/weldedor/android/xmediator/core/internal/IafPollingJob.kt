/*
 * Polls the owner's viewability once per interval while the coroutine is active, swapping in a
 * fresh counter whenever the state changes, then refreshing the owner.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Polls viewability at a fixed interval until the scope is no longer active.
internal suspend fun CoroutineScope.runIafPolling(timing: ViewabilityConfiguration, owner: AdStateHandler) {
    // The delay runs before each check, so the first check comes one interval after start.
    while (isActive) {
        delay(timing.interval)
        if (!owner.stopped.get()) {
            val state = owner.viewability?.checkViewability(owner.config.minVisibleArea)
            // A null or unchanged state keeps the current counter accumulating.
            if (state != null && state != owner.currentState) {
                owner.currentState = state
                owner.timerStarted = false
                owner.delayTimer = when (state) {
                    is DelayModeEarly -> IntervalCounter(owner.config.viewErrorThreshold, owner.config.interval)
                    is NotObstructed -> IntervalCounter(owner.config.time, owner.config.interval)
                    else -> null
                }
            }

            owner.delayTimer?.let { it.counter += it.second }
            owner.refresh()
        }
    }
}
