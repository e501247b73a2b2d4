/*
 * Holds load attempt, no-fill and failure counts plus empty-episode times in milliseconds; time to
 * first ad and longest empty time may be null.
 */
package com.weldedor.android.xmediator.core.internal

internal data class StarvationMetrics(
    val timeToFirstAdMillis: Long?,
    val initialAttempts: Long,
    val initialNoFills: Long,
    val initialFailures: Long,
    val emptyEpisodes: Long,
    val emptyTimeTotalMillis: Long,
    val emptyTimeMaxMillis: Long?,
    val emptyTimeBackoffMillis: Long,
    val emptyTimeIdleMillis: Long,
)
