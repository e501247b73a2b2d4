package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity

/** One health check issue as the screen lists it; links are (title, url) pairs. */
data class SdkIssue(
    val title: String,
    val detail: String,
    val evidenceItems: List<EvidenceItem>,
    val documentationLinks: List<Pair<String, String>>,
    val severity: HealthCheckIssueSeverity,
)
