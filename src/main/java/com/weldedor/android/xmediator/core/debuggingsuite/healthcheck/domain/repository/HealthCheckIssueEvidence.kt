/*
 * Evidence for an issue: an occurrence count plus free-form keyed details.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

data class HealthCheckIssueEvidence(
    val count: Int,
    val info: Map<String, Any>,
)
