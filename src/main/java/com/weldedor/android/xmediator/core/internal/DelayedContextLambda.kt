/*
 * Waits the synchronizer's initial delay, then flushes its pending work on the dispatcher its
 * holder supplies.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal fun interface DelayedContextLambda {

    suspend fun invoke()

    suspend fun ShowEventSynchronizer.invoke() {
        delay(initialDelay)
        withContext(dispatcherHolder.getDispatcher()) {
            flushPending()
        }
    }
}
