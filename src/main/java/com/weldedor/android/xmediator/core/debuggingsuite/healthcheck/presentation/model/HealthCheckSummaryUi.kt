/*
 * Gives the health-check result as counts for each priority level, or as a failed-initialization
 * state with no counts.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

sealed class HealthCheckSummaryUi {
    data class Success(
        val highPriorityCount: Int,
        val midPriorityCount: Int,
        val lowPriorityCount: Int,
    ) : HealthCheckSummaryUi()

    data object InitFailed : HealthCheckSummaryUi()
}
