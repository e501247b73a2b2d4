/*
 * Waits the given duration, then ends the manager's extra-time window by cancelling and clearing
 * its job and cancelling every cached loader job.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.delay
import kotlin.time.Duration

internal class ExtraTimeWaiter(
    private val duration: Duration,
    private val manager: ExtraTimeManager,
) {
    suspend fun run() {
        XMediatorLogger.debug(Category.tag) { describeWait(duration) }
        delay(duration)
        XMediatorLogger.debug(Category.tag) { describeTimeout() }
        manager.extraTimeJob?.cancel()
        manager.extraTimeJob = null
        cancelLoad()
    }

    private fun cancelLoad() {
        // The jobs are snapshotted and the cache is cleared before any job is cancelled, so
        // cancellation never iterates the live map.
        val jobs = manager.loaderRegistry.cache.values.toList()
        manager.loaderRegistry.cache.clear()
        jobs.forEach { job -> job.cancel() }
    }

    private companion object {
        fun describeWait(duration: Duration) = "Extra time: waiting for $duration"

        fun describeTimeout() = "Extra time: finished for timeout"
    }
}
