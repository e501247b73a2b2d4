/*
 * Waits until the manager's close delay has passed since its resume timer started. Then, if the
 * scope is still active, it runs a CloseJob on the main context with the primary loader's elapsed
 * time.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class DelayedExtraTimeJob(
    private val manager: ScreenWatcher,
    private val primaryLoader: ElapsedTimer,
    private val fallbackLoader: ElapsedTimer,
) {
    suspend fun run(scope: CoroutineScope) {
        // If more time has already elapsed than closeDelayMillis, the argument is zero or negative
        // and delay returns at once.
        delay(manager.closeDelayMillis - manager.resumeTimer.elapsed())
        scope.ensureActive()

        val primaryTimerResult = primaryLoader.elapsed()
        withContext(manager.sdkContext.main) { CloseJob(manager, fallbackLoader, primaryTimerResult).run() }
    }
}
