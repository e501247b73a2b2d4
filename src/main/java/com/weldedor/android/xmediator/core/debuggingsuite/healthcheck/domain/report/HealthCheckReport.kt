/*
 * Immutable snapshot pairing a state string and a generation timestamp with the health check
 * issues it reports.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal data class HealthCheckReport(
    val state: String,
    val generatedAt: Long,
    val issues: List<HealthCheckIssueState>,
)
