/*
 * Enables the retry manager in every state except Background, then calls updateRetries.
 */
package com.weldedor.android.xmediator.core.internal

internal fun NetworkAwareRetryManager.applyAppState(state: ForegroundState) {
    enabled = state != ForegroundState.Background
    updateRetries()
}
