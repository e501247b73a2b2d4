/*
 * Records on the banner whether the app is in the foreground, then has the banner re-check its
 * retry timer, so the flag is set before that call.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.AdStateEvent

/**
 * Handles application visibility changes to pause/resume retries.
 */
internal class AppVisibilityRetryBlock(
    private val event: AdStateEvent,
    private val banner: Banner
) {
    suspend operator fun invoke() {
        when(event) {
            AdStateEvent.Foreground -> {
                banner.isForeground = true
                banner.updateRetryTimerState()
            }
            else -> {
                // Every event other than Foreground marks the app as not in the foreground.
                banner.isForeground = false
                banner.updateRetryTimerState()
            }
        }
    }
}
