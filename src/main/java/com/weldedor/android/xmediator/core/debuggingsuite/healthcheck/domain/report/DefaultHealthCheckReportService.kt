/*
 * Decides when to write a health-check report to the log and serializes it as JSON.
 * autoPublishIfNeeded compares each incoming state with the critical issue ids and the id/severity
 * pairs from the last publish. A change in critical ids publishes at once, while other changes
 * publish only after the cooldown (five minutes by default) and only when issues exist. publish
 * logs the report and then records the sets and time that the next call compares against.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.internal.Clock

class DefaultHealthCheckReportService(
    private val timeProvider: Clock,
    private val cooldownMillis: Long = 5 * 60 * 1000L,
) : HealthCheckReportService {

    /**
     * Starts empty, so a first state without critical issues skips the immediate-publish branch.
     */
    private var lastIssueIds: Set<String> = emptySet()
    /**
     * Holds "id_severity" strings, so a severity change on the same id counts as a change here.
     */
    private var lastIssueStates: Set<String> = emptySet()
    /**
     * Stays null until the first publish and is then treated as infinitely old, so the cooldown
     * cannot block that first publish.
     */
    private var lastPublishedMillis: Long? = null

    // Publishes right away when the set of critical issues changes; other state changes respect the cooldown
    override fun autoPublishIfNeeded(state: HealthCheckState) {
        val currentIssueIds = state.issues.values.filter { it.severity == HealthCheckIssueSeverity.CRITICAL }.map { it.id }.toSet()
        // Example: critical A plus non-critical B gives ids {A} and pairs {"A_CRITICAL", "B_<its
        // severity>"}.
        val stateMap = state.issues.values.map { "${it.id}_${it.severity}" }.toSet()
        val nowMillis = timeProvider.now()
        // This also fires when critical issues disappear, so an empty report can be published
        // here, unlike the check below.
        if (currentIssueIds != lastIssueIds) {
            XMediatorLogger.debug(Category.healthCheck) { MSG_REPORT_AUTO_PUBLISH_CRITICAL }
            publish(state, currentIssueIds, stateMap, nowMillis)
            return
        }
        if (stateMap == lastIssueStates) return
        // Elvis binds tighter than the comparison. For example, a publish at 0 with now at 120000
        // gives 120000 < 300000, so publishing is skipped.
        if (lastPublishedMillis?.let { nowMillis - it } ?: Long.MAX_VALUE < cooldownMillis) {
            XMediatorLogger.debug(Category.healthCheck) { MSG_REPORT_AUTO_PUBLISH_COOLDOWN_ACTIVE }
            return
        }
        // Not publishing leaves the saved pairs unchanged, so later calls keep seeing this change.
        if (state.issues.isEmpty()) {
            XMediatorLogger.debug(Category.healthCheck) { MSG_REPORT_AUTO_PUBLISH_COOLDOWN_SKIP }
            return
        }
        XMediatorLogger.debug(Category.healthCheck) { MSG_REPORT_AUTO_PUBLISH_COOLDOWN_CHANGE }
        publish(state, currentIssueIds, stateMap, nowMillis)
    }

    private fun publish(
        state: HealthCheckState,
        reportedIssues: Set<String>,
        reportedStates: Set<String>,
        millis: Long,
    ) {
        // The when is exhaustive over the sealed class, so any new subclass needs its own branch
        // here.
        val reportState = when (state) {
            is HealthCheckState.Ready -> "Ready"
            is HealthCheckState.InitFailed -> "InitFailed"
        }
        // Reads the clock again, so generatedAt can differ slightly from the millis stored for the
        // cooldown.
        val report = HealthCheckReport(reportState, timeProvider.now(), state.issues.values.toList())
        XMediatorLogger.debug(Category.healthCheck) { "Publishing health check report with ${report.issues.size} issues" }
        // The JSON goes to the report category, kept apart from the debug messages.
        XMediatorLogger.info(Category.healthCheckReport) { report.toJson() }
        lastIssueIds = reportedIssues
        lastIssueStates = reportedStates
        lastPublishedMillis = millis
    }

    private fun HealthCheckReport.toJson(): String {
        val dto = HealthCheckReportDTO(
            state,
            generatedAt,
            issues.sortedBy { it.id }.map { HealthCheckIssueStateDTO(it) },
        )
        return Gson().toJson(dto)
    }

    companion object {
        private const val MSG_REPORT_AUTO_PUBLISH_CRITICAL = "HealthCheck report published due to critical change"
        private const val MSG_REPORT_AUTO_PUBLISH_COOLDOWN_ACTIVE = "HealthCheck report not published, cooldown active"
        private const val MSG_REPORT_AUTO_PUBLISH_COOLDOWN_SKIP = "HealthCheck report not published, no issues to report"
        private const val MSG_REPORT_AUTO_PUBLISH_COOLDOWN_CHANGE = "HealthCheck report published due to cooldown change"
    }
}
