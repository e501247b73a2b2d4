/*
 * Carries a session id string as a BaseState, with value equality.
 */
package com.weldedor.android.xmediator.core.internal

internal data class SessionId(val sessionId: String) : BaseState()
