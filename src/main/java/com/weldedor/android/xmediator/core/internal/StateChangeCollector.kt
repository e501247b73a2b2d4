package com.weldedor.android.xmediator.core.internal

internal class StateChangeCollector(private val handler: CappingController) {
    fun onState(state: ForegroundState) {
        // Any state other than Foreground is treated as background.
        when (state) {
            ForegroundState.Foreground -> handler.onForeground()
            else -> handler.onBackground()
        }
    }
}
