/*
 * Accumulates running time on the tracker, all under its lock: Resumed starts a span and Paused
 * adds that span to the total.
 */
package com.weldedor.android.xmediator.core.internal

class TimerStateUpdater(
    private val tracker: ElapsedTimeTracker,
) {
    fun update(timerEvent: BooleanFlag) {
        synchronized(tracker.lock) {
            when (timerEvent) {
                BooleanFlag.Resumed -> {
                    if (tracker.startedAt == null) tracker.startedAt = tracker.clock.now()
                }

                BooleanFlag.Paused ->
                    tracker.startedAt?.let { levelStart ->
                        tracker.accumulatedTime += (tracker.clock.now() - levelStart).coerceAtLeast(0)
                        tracker.startedAt = null
                    }
            }
        }
    }
}
