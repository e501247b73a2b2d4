package com.weldedor.android.xmediator.core.internal

/**
 * Wraps the lifetime stats report.
 */
data class GlobalStatsReport(
    val lifetimeStatsReport: LifetimeStatsReport
)
