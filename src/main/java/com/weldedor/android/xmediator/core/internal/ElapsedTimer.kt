/*
 * Example: a start at 1000 and a reading at 1250 give 250.
 */
package com.weldedor.android.xmediator.core.internal

/** A stopwatch on [timeSource]: started with [startTimer], read in milliseconds with [elapsed]. */
class ElapsedTimer(val timeSource: Clock = UptimeClock()) {
    private var startedAt: Long? = null

    /**
     * Calling this again restarts the count from the new time.
     */
    fun startTimer() {
        startedAt = timeSource.now()
    }

    /** Milliseconds since the timer last started, or 0 when it never started. */
    fun elapsed(): Long = startedAt?.let { timeSource.now() - it } ?: 0L
}
