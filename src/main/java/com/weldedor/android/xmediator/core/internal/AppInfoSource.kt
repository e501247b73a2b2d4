/*
 * Exposes the session both as a value and as a SessionInfo; startNewSession takes how long the app
 * was inactive.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

/** Source of the SDK session: the current session, its durations, and the start of a new one. */
interface AppInfoSource {
    val currentSession: Session

    fun currentSessionInfo(): SessionInfo

    fun startNewSession(inactiveDuration: Duration)
}
