package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private suspend fun PollingScheduler.retryTask(intervalMs: Long) = coroutineScope {
    delay(intervalMs)

    // The first callback fires once, after the initial wait.
    callback?.invoke(intervalMs)

    // Separate counter tracking the time elapsed within each cycle
    var elapsedMs = 0L
    val stepMs = 100L

    while (isActive) {
        delay(stepMs)
        elapsedMs += stepMs

        // Checked in 100 ms steps, so delayMillis 250 fires at 300 ms and reports 300.
        if (elapsedMs >= delayMillis) {
            callback?.invoke(elapsedMs)
            elapsedMs = 0L
        }
    }
}

/** Runs [block] every [PollingScheduler.delayMillis] (the first after it) until [stop]. */
internal fun PollingScheduler.start(block: () -> Unit) {
    callback = { _: Any? -> block() }
    timeoutJob?.cancel()
    timeoutJob = scope.launch { retryTask(delayMillis) }
}

internal fun PollingScheduler.stop() {
    timeoutJob?.cancel()
    timeoutJob = null
}
