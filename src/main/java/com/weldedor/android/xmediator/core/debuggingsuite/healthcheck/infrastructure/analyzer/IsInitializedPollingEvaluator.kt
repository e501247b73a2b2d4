package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsInitializedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects excessive polling of isInitialized API calls.
 * 
 * Maintains a generic reusable detection mechanism that:
 * - Detects each individual instance of threshold+ isInitialized calls within a 10-second time window.
 * - Multiple instances can exist for the same or different thresholds.
 * - Excludes single calls.
 * - Counts the total number of unique instances (windows) of polling.
 * - Severity: INFO
 * 
 * Default configuration:
 * - 8 calls or more = polling detected (configurable threshold)
 * - All threshold+ consecutive calls must occur within 10 seconds 
 *   (configurable time window).
 */
class IsInitializedPollingEvaluator(
    // Configurable threshold for what constitutes "polling" (e.g., 8 calls and more)
    private val pollingThreshold: Int = 8,
    // Configurable time window for consecutive checks (10 seconds)
    private val timeWindowMs: Long = 10000
) : CheckEvaluator {
    override val id: String = "is_initialized_polling"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Only the timestamps are kept, in input order. The check assumes they do not decrease,
        // since it compares only the first and the last.
        val isInitializedEvents = events.mapNotNull { (it as? IsInitializedCheckedEvent)?.timestamp }

        val occurrences = findAllPollingWindows(isInitializedEvents, pollingThreshold, timeWindowMs)

        if (occurrences.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.INFO,
            title = "isInitialized Polling Detected",
            description = "Avoid spamming isInitialized; wait for initialization callback instead of polling continuously.",
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = occurrences.size,
                    info = emptyMap()
                )
            )
        )
    }

    /**
     * Finds all occurrences of threshold+ consecutive calls within the time window by using a 
     * sliding approach - each call has its own end window calculated as start + timeWindowMs.
     */
    private fun findAllPollingWindows(
        timestamps: List<Long>,
        threshold: Int,
        timeWindowMs: Long
    ): List<List<Long>> {
        // Fewer calls than the threshold can never form a window, which also covers the empty
        // list.
        if (timestamps.size < threshold) return emptyList()

        val allWindows = mutableListOf<List<Long>>()
        
        // Slide through the list to find all windows of 'threshold' size that fit the time constraint
        for (i in 0..timestamps.size - threshold) {
            val currentWindow = timestamps.subList(i, i + threshold)
            
            // The window always holds threshold elements, so these are non-null whenever threshold
            // is at least 1.
            val startTime = currentWindow.firstOrNull()
            val endTime = currentWindow.lastOrNull()

            // The limit is inclusive. With the defaults, 8 calls spanning exactly 10000 ms count
            // as polling, while 10001 ms does not.
            val isWithinTimeLimit = startTime != null && endTime != null && (endTime - startTime) <= timeWindowMs

            if (isWithinTimeLimit) {
                allWindows.add(currentWindow)
            }
        }
        return allWindows
    }
}
