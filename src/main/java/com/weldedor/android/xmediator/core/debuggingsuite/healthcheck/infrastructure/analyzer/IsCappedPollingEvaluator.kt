package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsAdSpaceCappedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects excessive polling of isAdSpaceCapped API calls for the same (adSpace, adType) pair.
 * 
 * Maintains a generic reusable detection mechanism that:
 * - Detects each individual instance of threshold+ isAdSpaceCapped calls on same adSpace/adType
 *   without intervening ad shows, within a 10-second time window
 * - Multiple instances can exist for the same or different thresholds.
 * - Excludes windows that contain an ad show.
 * - Excludes banner and native ad types.
 * - Severity: WARNING
 * 
 * Default configuration:
 * - 8 calls or more = polling detected (configurable threshold)
 * - All threshold+ consecutive calls must occur within 10 seconds 
 *   (configurable time window).
 */
class IsCappedPollingEvaluator(
    // Configurable threshold for what constitutes "polling" (e.g., 8 calls and more)
    private val pollingThreshold: Int = 8,
    // Configurable time window for consecutive checks (10 seconds)
    private val timeWindowMs: Long = 10000
) : CheckEvaluator {
    override val id: String = "is_capped_polling"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Group by composite key (adSpace, adType)
        val groups = mutableMapOf<GroupId, MutableList<HealthCheckEvent>>()
        // Events keep their input order inside each group, and the window scan relies on that
        // order.
        events.forEach { event ->
            val group = when (event) {
                is IsAdSpaceCappedCheckedEvent -> GroupId(event.adSpace, event.adType)
                is AdShownEvent -> GroupId(event.adSpace, event.adType)
                else -> null
            }
            group?.let { 
                // Skip banner and native ad types
                if (group.adType != AdType.BANNER && group.adType != AdType.NATIVE) {
                    // Banner and native events are dropped before grouping, so their polling and
                    // shows never reach the window scan.
                    groups.getOrPut(it) { mutableListOf() }.add(event)
                }
            }
        }

        val evidence = mutableListOf<HealthCheckIssueEvidence>()
        groups.forEach { (groupId, groupEvents) ->
            val adSpace = groupId.adSpace
            val adType = groupId.adType

            // Windows may overlap. Ten qualifying checks with a threshold of 8 yield 3 windows, so
            // count is 3, not 1.
            val occurrences = findAllPollingWindows(groupEvents, pollingThreshold, timeWindowMs)
            val totalOccurrences = occurrences.size
            
            // Collect placement IDs from all detected windows
            val placements = mutableSetOf<String?>()
            // Any window containing a show is rejected, so every kept window holds only checks and
            // each adds null. The placements entry therefore ends up as "(null)".
            occurrences.forEach { group ->
                group.forEach { evt ->
                    when (evt) {
                        is AdShownEvent -> placements.add(evt.placementId)
                        else -> placements.add(null)
                    }
                }
            }

            if (totalOccurrences > 0) {
                evidence.add(
                    HealthCheckIssueEvidence(
                        count = totalOccurrences,
                        info = mapOf(
                            "adSpace" to (adSpace ?: "(null)"),
                            "adType" to adType.longName,
                            "placements" to placements.map { it ?: "(null)" }.sorted().joinToString(", ")
                        )
                    )
                )
            }
        }

        if (evidence.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "isAdSpaceCapped Polling Detected",
            description = "Avoid spamming isAdSpaceCapped; check capping close to show attempts instead of polling continuously.",
            evidence = evidence
        )
    }
    
    /**
     * Finds all occurrences of threshold+ consecutive calls within the time window by using a 
     * sliding approach - each window's checks must fall within timeWindowMs of its first check.
     */
    private fun findAllPollingWindows(
        groupEvents: List<HealthCheckEvent>,
        pollingThreshold: Int,
        timeWindowMs: Long
    ): List<List<HealthCheckEvent>> {
        // Also covers an empty group, and keeps the range below from starting at a negative upper
        // bound.
        if (groupEvents.size < pollingThreshold) return emptyList()

        val results = mutableListOf<List<HealthCheckEvent>>()
        // Windows are counted by event positions within the group, not by time; each start index
        // gives exactly one candidate window.
        for (i in 0..groupEvents.size - pollingThreshold) {
            val windowEvents = groupEvents.subList(i, i + pollingThreshold)

            // A window with an ad show is not polling; every check must be within the time span of the first one
            var baseTs: Long? = null
            var withinWindow = true
            for (ev in windowEvents) {
                if (ev is IsAdSpaceCappedCheckedEvent) {
                    val startTs = baseTs
                    if (startTs == null) {
                        baseTs = ev.timestamp
                    } else if (ev.timestamp - startTs > timeWindowMs) {
                        withinWindow = false
                        break
                    }
                } else if (ev is AdShownEvent) {
                    // A single show anywhere in the window disqualifies the whole window, even if
                    // the threshold of checks is still met around it.
                    withinWindow = false
                    break
                }
            }
            if (!withinWindow) continue

            results.add(windowEvents)
        }
        return results
    }
    
    /**
     * A null adSpace is a valid key of its own, and all null-space events share one group.
     */
    private data class GroupId(val adSpace: String?, val adType: AdType)
}
