/*
 * Calls `onExpired` once, on the main dispatcher, `expirationTime` milliseconds after `schedule`.
 * Calling `schedule` again restarts the countdown, and a null time means it never fires.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SimulatedAdExpiration(
    private val expirationTime: Long?,
    private val onExpired: () -> Unit,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    fun schedule() {
        cancel()

        expirationTime?.let {
            job = scope.launch {
                delay(it)
                // The job is cleared before the callback, so a `schedule` or `cancel` made from
                // inside `onExpired` does not cancel the coroutine that is running it.
                job = null
                onExpired()
            }
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun destroy() {
        cancel()
        // Once the scope is cancelled, later `schedule` calls never run `onExpired`.
        scope.cancel()
    }
}
