/*
 * Immutable bundle of the current time, session id and rolling-window limit, passed around
 * together.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Date
import kotlin.time.Duration

internal data class EvaluationContext(
    val now: Date,
    val sessionId: String,
    val rollingWindowLimit: Duration
)
