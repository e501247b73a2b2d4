/*
 * Tracks time spent outside the app across foreground changes. Going to the background records a
 * timestamp. Any other state adds the elapsed time to the current session's inactive duration and
 * may start a new session.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.time.Duration.Companion.milliseconds

internal class SessionTimeUpdater(private val owner: SessionManager) {

    fun update(newState: ForegroundState) {
        when (newState) {
            ForegroundState.Background -> owner.lastInactiveDuration = owner.monitor.now().milliseconds
            else -> {
                // When no background timestamp was ever recorded, nothing happens.
                owner.lastInactiveDuration?.let { lastBackgroundTimestamp ->
                    val timeOutsideApp = owner.monitor.now().milliseconds - lastBackgroundTimestamp

                    // Time spent outside the app is added to the session's inactive time even when
                    // a new session follows.
                    owner.currentSession.inactiveDuration += timeOutsideApp.inWholeMilliseconds

                    if (XMediatorToggles.clientSessionResetDisabled.not()) {
                        // The threshold is inclusive. For example, going to the background at 10
                        // 000 ms and returning at 70 000 ms gives 60 s outside, which starts a new
                        // session when the threshold is 60 s or less.
                        if (timeOutsideApp >= owner.inactiveThreshold) {
                            owner.startNewSession(timeOutsideApp)
                        }
                    }
                }
            }
        }
    }
}
