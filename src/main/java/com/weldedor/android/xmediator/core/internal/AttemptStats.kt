/*
 * Holds mutable counters and timestamps for one attempt, with createdAt read once from timeSource
 * at construction as a millisecond Duration.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** Readiness checks and failed shows of one load attempt of a fullscreen ad, reported with its events. */
class AttemptStats(val timeSource: Clock) {
    val createdAt: Duration = timeSource.now().milliseconds
    var readyCount = 0
    var notReadyCount = 0
    var showFailedCount = 0
    var firstReadyCheck: Duration? = null
    var lastReadyCheck: Duration? = null
}
