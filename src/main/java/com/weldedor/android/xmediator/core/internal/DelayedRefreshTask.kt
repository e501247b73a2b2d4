/*
 * Waits out the rest of the owner's show delay, then shows an instance on the main dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class DelayedRefreshTask(
    private val owner: ScreenWatcher,
    private val clock: ElapsedTimer,
    private val target: ElapsedTimer,
) {
    suspend fun run(scope: CoroutineScope) {
        // Subtracts time the pause timer has already counted; e.g. a delay of 5000 with 2000
        // elapsed waits 3000, and a non-positive result returns at once.
        delay(owner.showDelayMillis - owner.pauseTimer.elapsed())
        // Stops if the scope was cancelled during the wait.
        scope.ensureActive()
        withContext(owner.sdkContext.main) { ShowInstanceCoroutine(owner, target, clock.elapsed())() }
    }
}
