/*
 * Forwards each invocation to the native autorefresher's timer-elapsed handler.
 */
package com.weldedor.android.xmediator.core.internal

internal class ProcessSuspendLambda(
    private val worker: NativeAutorefresher
) {

    suspend operator fun invoke() {
        worker.onTimerElapsed()
    }
}
