/*
 * Runs suspend blocks one at a time using a single-permit semaphore, logging each acquire and
 * release with the block's hash code. Callers that arrive while a block is running suspend on
 * acquire until the permit returns.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.sync.Semaphore

/** Runs one block at a time: the waterfall's results are handled in the order they arrive. */
internal class SemaphoreLock {
    private val semaphore = Semaphore(1)

    suspend fun withSemaphore(name: String, function: suspend () -> Unit) {
        SemaphoreLog.logDebug("$name(semaphore)") {
            "acquire ${function.hashCode()} with ${semaphore.availablePermits} of 1 permits"
        }
        semaphore.acquire()

        try {
            function()
        } catch (exception: Throwable) {
            // A failing block is only logged and never rethrown. The finally still returns the
            // permit, so later blocks are not stuck.
            SemaphoreLog.logError("$name(semaphore)") {
                "error executing ${function.hashCode()}: ${exception.message}"
            }
        } finally {
            SemaphoreLog.logDebug("$name(semaphore)") {
                "release ${function.hashCode()} with ${semaphore.availablePermits} of 1 permits"
            }
            semaphore.release()
        }
    }
}
