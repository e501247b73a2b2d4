/*
 * Mirrors foreground and background events into the scheduler's foreground flag and then asks it
 * to reevaluate.
 */
package com.weldedor.android.xmediator.core.internal

private class VisibilityStateLambda(private val retryState: PausableTaskScheduler) {
    suspend fun invoke(state: AdStateEvent) {
        when (state) {
            AdStateEvent.Foreground -> {
                // The flag is set before reevaluate, so the scheduler reevaluates against the new
                // state.
                retryState.foreground = true
                retryState.reevaluate()
            }

            AdStateEvent.Background -> {
                retryState.foreground = false
                retryState.reevaluate()
            }
        }
    }
}
