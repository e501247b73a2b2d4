/*
 * A stats source that holds only a Duration, so data class equality compares that duration;
 * ofSeconds builds one from a whole number of seconds.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Metric window "seconds": the last [duration] up to now counts. */
data class RollingWindow(val duration: Duration) : AbstractStatsSource() {
    companion object {
        /** For Java, which cannot pass a Duration. */
        @JvmStatic
        fun ofSeconds(seconds: Long) = RollingWindow(seconds.seconds)
    }
}
