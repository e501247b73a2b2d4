/*
 * Tracks one fill attempt against a shared AdMetricsTracker and changes its counters only under
 * tracker.lock. notifyComplete can mark the session started once, and notifyResult ends it once;
 * calls after the end are ignored, including a late notifyComplete.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.math.max

internal class UsageSession(
    private val tracker: AdMetricsTracker,
    private val startTime: Long,
) : ResultListener {

    private var started = false
    private var stopped = false

    override fun notifyComplete() {
        synchronized(tracker.lock) {
            if (!stopped && !started) {
                started = true
                tracker.expiredCount++
                tracker.activePlacements.add(this)
            }
        }
    }

    override fun notifyResult(result: AdFormat) {
        synchronized(tracker.lock) {
            if (!stopped) {

                if (started) {

                    tracker.activePlacements.remove(this)
                    // The delay is clamped at zero if the clock reads earlier than startTime: a
                    // start of 1000 and a now of 1250 add 250. lastFillDelay keeps the largest
                    // delay seen, seeded by the first one.
                    val fillDelay = (tracker.clock.now() - startTime).coerceAtLeast(0L)
                    tracker.totalFillDelay += fillDelay
                    tracker.fillDelayCount++
                    tracker.lastFillDelay = max(tracker.lastFillDelay ?: fillDelay, fillDelay)
                }

                // callbackCount rises for every result other than noInstanceResult, even when
                // notifyComplete never ran.
                if (result != tracker.noInstanceResult) {
                    tracker.callbackCount++
                }
                stopped = true
            }
        }
    }
}
