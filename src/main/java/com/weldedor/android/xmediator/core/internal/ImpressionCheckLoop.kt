/*
 * Polls banner viewability once per configured interval until the coroutine is cancelled. Each
 * time the viewability state changes, it replaces the counter, then advances it and calls
 * checkImpression on every tick.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun BannerViewabilityImpressionTracker.impressionCheckLoop() {
    while (currentCoroutineContext().isActive) {
        delay(config.interval)

        // While paused, the state and the counter stay frozen, and checkImpression is skipped for
        // that tick.
        if (paused.get()) continue

        val newState = viewabilityChecker.checkViewability(config.minVisibleArea)

        if (newState != state) {
            state = newState
            isIdle = false

            // The idle state clears the counter. Early delay counts toward viewErrorThreshold, and
            // every other state counts toward config.time.
            timer = when (state) {
                IdleStateHolder.INSTANCE -> null

                DelayModeEarly.INSTANCE -> IntervalCounter(
                    config.viewErrorThreshold,
                    config.interval,
                )

                else -> IntervalCounter(
                    config.time,
                    config.interval,
                )
            }
        }
        timer?.let { it.counter += it.second }

        checkImpression()
    }
}
