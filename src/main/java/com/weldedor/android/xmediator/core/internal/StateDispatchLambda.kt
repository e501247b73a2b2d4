/*
 * Starts the handler's session updater for Foreground and stops it for every other
 * ForegroundState.
 */
package com.weldedor.android.xmediator.core.internal

internal class StateDispatchLambda(private val handler: StateHandler) {

    suspend operator fun invoke(state: ForegroundState) = when (state) {
        ForegroundState.Foreground -> handler.startSessionUpdater()
        else -> handler.stopSessionUpdater()
    }
}
