package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Evaluator that detects when appKey is set to a placeholder value.
 *
 * Developers sometimes forget to update placeholder values in the appKey
 * during development, which can lead to SDK malfunction and no ad serving.
 * This evaluator detects whether the appKey matches a list of known placeholder values.
 *
 * ## Detection Logic
 *
 * An appKey is considered a violation when:
 * - It matches any of the predefined placeholder values
 * - It is explicitly set to an empty string ("")
 *
 */
class InvalidAppKeyEvaluator : CheckEvaluator {
    override val id: String
        get() = "invalid_app_key"

    private val placeholderAppKeys =
        setOf(
            "<your-app-key>",
            "appKey",
            "[YOUR_IOS_APP_KEY_HERE]",
            "[YOUR_ANDROID_APP_KEY_HERE]",
            "[YOUR_APP_KEY_HERE]",
            "",
        )

    /**
     * Only InitStartedEvent is inspected; a null appKey is skipped and is never treated as a
     * placeholder.
     */
    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Keep the last placeholder appKey used in an init start
        var appKeyWithPlaceholder: String? = null
        // When several init starts use placeholder keys, the last one in list order is the one
        // reported; a later real key does not clear an earlier placeholder.
        for (event in events) {
            if (event is InitStartedEvent) {
                val appKey = event.appKey
                // Matching is exact and case sensitive, so whitespace or case changes around a
                // placeholder are not caught.
                if (appKey != null && appKey in placeholderAppKeys) {
                    appKeyWithPlaceholder = appKey
                }
            }
        }

        // If no invalid appKeys were found, there's no issue
        if (appKeyWithPlaceholder == null) {
            // Returns null when no init start used a placeholder, including when there were no
            // init starts at all.
            return null
        }

        // Create a single evidence entry for the invalid appKey
        val evidence =
            listOf(
                HealthCheckIssueEvidence(
                    count = 1,
                    info = mapOf("app_key" to appKeyWithPlaceholder),
                ),
            )

        // Return an issue state with critical severity
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid App Key",
            description = "Use a real appKey in XMediator.initialize to ensure proper SDK functionality and ad delivery.",
            evidence = evidence,
        )
    }
}
