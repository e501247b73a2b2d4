package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

/** Readiness checks and failed shows of one load attempt, sent with its impression events. */
internal data class AdReadinessReport(
    val successChecks: Int,
    val failedChecks: Int,
    val failedShows: Int,
    val timeUntilFirstCheck: Duration?,
    val timeUntilLastCheck: Duration?,
)
