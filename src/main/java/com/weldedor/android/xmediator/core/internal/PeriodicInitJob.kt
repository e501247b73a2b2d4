package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class PeriodicInitJob(
    private val owner: MemoryMonitor,
    private val mode: Int,
) {
    // One sample right away, then one per interval while the scope stays active
    suspend fun CoroutineScope.start() {
        // INIT is sampled before the first delay, so a sample exists even if the scope is
        // cancelled during the wait.
        owner.captureSample(CacheEvent2.INIT, mode, null)
        while (isActive) {
            // The interval is read again each pass, so a change to pssIntervalMillis applies from
            // the next wait.
            delay(owner.pssIntervalMillis.toDuration(DurationUnit.MILLISECONDS))
            owner.captureSample(CacheEvent2.PERIODIC, mode, null)
        }
    }
}
