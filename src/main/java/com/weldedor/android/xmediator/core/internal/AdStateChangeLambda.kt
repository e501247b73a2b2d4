package com.weldedor.android.xmediator.core.internal

/**
 * Runs the code attached to when an app changes state to the given one.
 * (Either going to background or going to foreground)
 */
internal class AdStateChangeLambda(
    private val handler: AdStateHandler
) {
    suspend operator fun invoke(state: ForegroundState) {
        // Each state triggers exactly one handler call: foreground or background.
        when (state) {
            ForegroundState.Foreground -> handler.onForeground()
            ForegroundState.Background -> handler.onBackground()
        }
    }
}
