/*
 * Flags user IDs that exactly match a fixed set of placeholder strings, whether passed when
 * initialization starts or when user properties change, and reports them as one CRITICAL issue.
 * Events are scanned in order, and each match overwrites the previous one, so only the last
 * offending value is reported. Null user IDs are ignored, and no issue is returned when nothing
 * matches.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Checks for invalid User ID usage:
 * - Flags the initialization userId (InitStartedEvent) when it matches known placeholders
 * - Flags user properties changes (UserPropertiesChangedEvent) when the userId matches known placeholders
 *
 * Severity: CRITICAL
 */
class InvalidUserIdEvaluator : CheckEvaluator {
    override val id: String = "invalid_user_id"

    // Known placeholder values
    private val placeholderUserIds = setOf(
        "user_id",
        "User_id",
        "user-id",
        "<your-user-id>",
        "<an-optional-unique-user-id>",
        "UserId",
        ""
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Holds only the latest match. An init with "user_id" followed by a properties change with
        // "UserId" reports just "UserId".
        var lastOffendingUserId: String? = null

        events.forEach { event ->
            when (event) {
                is InitStartedEvent -> {
                    val userId = event.userId
                    // Matching is exact and case-sensitive, so "USER_ID" is not flagged.
                    if (userId != null && userId in placeholderUserIds) {
                        lastOffendingUserId = userId
                    }
                }
                is UserPropertiesChangedEvent -> {
                    val userId = event.userId
                    if (userId != null && userId in placeholderUserIds) {
                        lastOffendingUserId = userId
                    }
                }
                else -> { /* ignore */ }
            }
        }

        // No placeholder seen means no issue is reported.
        if (lastOffendingUserId == null) return null

        // The count is always 1, however many events matched. The !! is needed because the
        // variable is a local var changed inside the forEach lambda, so the compiler cannot
        // smart-cast it to non-null after the earlier null check.
        val evidence = listOf(
            HealthCheckIssueEvidence(
                count = 1,
                info = mapOf("userId" to lastOffendingUserId!!)
            )
        )

        // Only one evidence entry is ever produced, so earlier offending IDs are not listed.
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid User ID",
            description = "Use a real userId in XMediator.initialize to unlock targeting/segmentation & capping features, or avoid setting a userId at all if you don't have one (use null).",
            evidence = evidence
        )
    }
}
