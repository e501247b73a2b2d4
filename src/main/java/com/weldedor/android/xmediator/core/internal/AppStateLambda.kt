package com.weldedor.android.xmediator.core.internal

/**
 * Only Background disables the registry; every other state enables it.
 */
internal suspend fun ListenerRegistry.applyAppState(state: AdStateEvent) {
    enabled = state != AdStateEvent.Background
    // Retries are updated after the flag changes so they see the new enabled state.
    updateRetries(this)
}
