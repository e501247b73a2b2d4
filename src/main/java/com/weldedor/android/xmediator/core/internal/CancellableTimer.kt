/*
 * Runs at most one delayed suspend action at a time, each in a fresh scope on the given context.
 * Every schedule cancels the previous job before storing the new deadline and action, and cancel
 * clears both and stops a job that is still active.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CancellableTimer(
    private val context: CoroutineContext
) {
    val deadline = AtomicLong(0L)
    var callback: (suspend () -> Unit)? = null
    var job: Job? = null
    var isEnabled = true

    fun schedule(delayMs: Long, action: suspend () -> Unit) {
        job?.cancel()
        deadline.set(delayMs)
        callback = action
        // When disabled, the deadline and callback are still stored but no coroutine is launched.
        if (isEnabled) {
            job =
                CoroutineScope(context)
                    .launch {
                        delay(deadline.get())
                        action()
                    }
        }
    }

    fun cancel() {
        callback = null
        deadline.set(0L)
        job?.run { if (isActive) cancel() }
    }
}
