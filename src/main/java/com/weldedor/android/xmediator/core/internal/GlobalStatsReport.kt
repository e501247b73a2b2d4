/*
 * Wraps a lifetime stats report as the single field of a global report.
 */
package com.weldedor.android.xmediator.core.internal

internal data class GlobalStatsReport(
    val lifetimeStatsReport: LifetimeStatsReport
)
