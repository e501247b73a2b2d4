/*
 * Runs one delayed task on the main dispatcher and keeps what is left of its delay, so that
 * pausing and resuming continue the countdown rather than restart it.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

/**
 * Runs one pending task on the main thread after remainingMs, only while the owner is resumed, the
 * app is in the foreground and connectivityGate reports the device online; reevaluate() pauses it
 * (keeping what is left of the delay) or starts it again when one of those changes.
 */
class PausableTaskScheduler(
    namePrefix: String,
    retryID: String,
    private val connectivityGate: SdkInitializer2,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineName("$namePrefix-$retryID"))

    var job: Job? = null
    val remainingMs = AtomicLong(0)
    var pendingTask: (() -> Unit)? = null
    var resumed = true
    var foreground = true
    val connected: Boolean get() = connectivityGate.isConnected

    /**
     * Any earlier job is cancelled first. schedule sets neither pendingTask nor remainingMs, and
     * reevaluate returns at once while pendingTask is null, so both must be set before a task can
     * be paused and resumed.
     */
    fun schedule(task: () -> Unit) {
        job?.cancel()
        job = scope.launch {
            val startedAt = System.currentTimeMillis()
            try {
                delay(remainingMs.get())
            } catch (cancelled: Exception) {
                // On cancellation, the elapsed time is subtracted, never going below zero: 5000 ms
                // left and paused after 2000 ms leaves 3000 ms for the next run.
                remainingMs.set((remainingMs.get() - (System.currentTimeMillis() - startedAt)).coerceAtLeast(0))
                throw cancelled
            }
            pendingTask = null
            task()
        }
    }

    fun reevaluate() {
        val task = pendingTask ?: return
        if (resumed && foreground && connected) schedule(task) else job?.cancel()
    }
}
