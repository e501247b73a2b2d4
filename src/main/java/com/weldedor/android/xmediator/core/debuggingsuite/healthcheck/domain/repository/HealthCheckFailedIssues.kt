/*
 * Holds a fixed critical issue for reporting when initialization fails, since later checks can't
 * be judged once the first step has failed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

object HealthCheckFailedIssues {

    /**
     * Used both as the map key and as the issue's id, so a lookup by this id finds the entry.
     */
    const val INIT_FAILED_ISSUE_ID = "init_failed"

    // Synthetic issue used when init fails
    val ISSUES: Map<String, HealthCheckIssueState> = mapOf(
        Pair(
            INIT_FAILED_ISSUE_ID,
            HealthCheckIssueState(
                id = INIT_FAILED_ISSUE_ID,
                severity = HealthCheckIssueSeverity.CRITICAL,
                title = "Init failed",
                description = "We can't check the overall health when the first step has already failed. " +
                    "Please look into it to fix the issue.",
            )
        )
    )
}
