/*
 * Owns at most one polling job on the given scope. The job runs until a later observe call or the
 * scope cancels it.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keeps the capping metrics that rules are checked against fresh: from [observe] on, the capping
 * check (every rule condition's metric loaded anew) runs now and then once per snapshot period.
 */
internal class CappingController(
    val cappingChecker: AdCacheLoader,
    private val scope: CoroutineScope,
) {
    private var job: Job? = null

    fun observe(timeoutMillis: Long) {
        // A second observe call cancels the running loop before starting a new one, so only the
        // newest loop keeps going with the new period.
        job?.cancel()
        job = scope.launch {
            while (isActive) {
                SuspendCallLambda(this@CappingController)(this)
                delay(timeoutMillis)
            }
        }
    }
}
