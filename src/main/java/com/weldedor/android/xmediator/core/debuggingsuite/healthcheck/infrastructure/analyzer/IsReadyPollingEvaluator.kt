/*
 * Flags repeated isReady calls on the same placement and ad type when no ad is shown in between.
 * evaluate splits isReady, shown and closed events into one sequence per (placement, ad type),
 * keeping list order. In each sequence it counts the sliding windows of pollingThreshold
 * consecutive isReady checks that fit within timeWindowMs. Each group with a nonzero count becomes
 * one evidence entry, and any evidence yields a single WARNING state, otherwise null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdClosedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * pollingThreshold is the window length in events, and timeWindowMs is the largest allowed gap
 * from a window's first check; the class keeps no mutable state between evaluate calls.
 */
internal class IsReadyPollingEvaluator(
    private val pollingThreshold: Int = 8,
    private val timeWindowMs: Long = 10_000L
) : CheckEvaluator {

    override val id: String = "is_ready_polling"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Groups come back in order of first appearance, so evidence follows the order in which
        // each placement first shows up in events.
        val sequences = buildPerTargetCheckSequences(events)
        val evidence = mutableListOf<HealthCheckIssueEvidence>()

        sequences.forEach { (groupId, seq) ->
            evaluateGroup(groupId, seq)?.let(evidence::add)
        }

        return evidenceListToState(evidence)
    }

    private fun evaluateGroup(
        groupId: GroupId,
        seq: List<HealthCheckEvent>
    ): HealthCheckIssueEvidence? {
        val streaks = countPollingStreaks(seq)
        return if (streaks > 0) {
            HealthCheckIssueEvidence(
                count = streaks,
                info = mapOf(
                    "placementId" to (groupId.placementId ?: "(null)"),
                    "adType" to groupId.adType.longName
                )
            )
        } else {
            null
        }
    }

    private fun buildPerTargetCheckSequences(events: List<HealthCheckEvent>): Map<GroupId, List<HealthCheckEvent>> {
        val byGroup: Map<GroupId, MutableList<HealthCheckEvent>> = events
            .mapNotNull { event -> resolveGroupId(event)?.let { gid -> gid to event } }
            .groupBy { it.first }
            .mapValues { entry -> entry.value.map { evPair -> evPair.second }.toMutableList() }
        return byGroup
    }

    private fun resolveGroupId(event: HealthCheckEvent): GroupId? {
        return when (event) {
            is IsReadyCheckedEvent -> GroupId(event.placementId, event.adType)
            is AdShownEvent -> GroupId(event.placementId, event.adType)
            is AdClosedEvent -> GroupId(event.placementId, event.adType)
            else -> null
        }
    }

    private fun countPollingStreaks(seq: List<HealthCheckEvent>): Int {
        // Windows overlap and each one is counted, so a single run of 10 checks within 10 s at
        // threshold 8 has starts 0, 1 and 2, giving a count of 3, not 1.
        val windows = if (seq.size >= pollingThreshold) {
            (0..seq.size - pollingThreshold).map { startIndex ->
                seq.subList(startIndex, startIndex + pollingThreshold)
            }
        } else {
            emptyList()
        }

        return windows.count { window: List<HealthCheckEvent> ->
            val allIsReady = window.all { it is IsReadyCheckedEvent }
            if (!allIsReady) false else {
                // The casts match the types just confirmed by allIsReady; only later-minus-first
                // differences are bounded, so a check timestamped before the first one still
                // passes.
                val firstTs = (window.first() as IsReadyCheckedEvent).timestamp
                // every check in the window must fall within the time window of the first one
                window.all { ((it as IsReadyCheckedEvent).timestamp - firstTs) <= timeWindowMs }
            }
        }
    }

    data class GroupId(
        val placementId: String?,
        val adType: AdType
    )

    private fun evidenceListToState(evidence: List<HealthCheckIssueEvidence>): HealthCheckIssueState? {
        return if (evidence.isEmpty()) null else {
            HealthCheckIssueState(
                id = id,
                severity = HealthCheckIssueSeverity.WARNING,
                title = "isReady Polling Detected",
                description = "Avoid spamming isReady; rely on listeners to know when ads are ready.",
                evidence = evidence
            )
        }
    }
}
