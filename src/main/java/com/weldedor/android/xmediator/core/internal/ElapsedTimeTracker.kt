/*
 * Measures foreground time with an uptime clock. A lifecycle flow collected in its own supervisor
 * scope opens a session on Foreground, and on any other state adds the closed session's length to
 * a running total. now() returns that total plus any open session, and both sides hold one lock.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class ElapsedTimeTracker(dispatcher: DispatcherHolder) : Clock, TimeSource {
    private val clock: Clock = UptimeClock()
    private val createdAt = clock.now()
    private val lock = Any()
    private var accumulatedTime: Long = 0
    private var startedAt: Long? = null

    init {
        val provider = LifecycleFlowProvider()
        CoroutineScope(SupervisorJob() + dispatcher.context.value)
            .let {
                provider.lifecycleFlow.onEach { isInForeground ->
                    // Accumulates the time spent between a start and the following stop
                    synchronized(lock) {
                        val start = startedAt
                        if (isInForeground == ForegroundState.Foreground) {
                            // Repeated Foreground events keep the first start time, so a duplicate
                            // does not restart the session.
                            if (start == null) startedAt = clock.now()
                        } else if (start != null) {
                            // coerceAtLeast(0) keeps a negative difference from reducing the
                            // total; start 1000 and now 4000 adds 3000.
                            accumulatedTime += (clock.now() - start).coerceAtLeast(0)
                            startedAt = null
                        }
                    }
                }.launchIn(it)
            }
    }

    override fun now(): Long {
        synchronized(lock) {
            val currentSessionTime = startedAt?.let { (clock.now() - it).coerceAtLeast(0) } ?: 0L
            return accumulatedTime + currentSessionTime
        }
    }

    /** The foreground time (now) and the time since this tracker started. */
    override fun currentUptime(): SdkTimeInfo = SdkTimeInfo(now(), clock.now() - createdAt)
}
