/*
 * Scans a list of health-check events for tracked events that come before SDK init completion, and
 * reports them as one warning issue, or null when there are none. The first init-completed
 * timestamp is stored in the instance and kept across evaluate calls, so later batches are
 * compared against it. Events are handled in list order. A tracked event seen before any
 * init-completed event, in this call or an earlier one, counts as a violation whatever its
 * timestamp. Violations are grouped by event name and reported as evidence ordered by earliest
 * occurrence.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.EventTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Evaluator that detects events tracked before initialization is completed.
 *
 * Tracking events before the SDK is fully initialized can keep them from being
 * correctly attributed.
 *
 * ## Detection Logic
 *
 * An event tracked before `init_completed` is considered a violation. The timestamp of the
 * first `init_completed` event observed is kept, also across evaluations, and only events
 * tracked before that timestamp are flagged.
 */
class EventsBeforeInitCompletionEvaluator : CheckEvaluator {
    override val id: String
        get() = "events_before_init_completion"

    private data class Violation(
        val name: String,
        val count: Int,
        val firstSeen: Long,
        val properties: Map<String, Any>?,
    )

    /**
     * Set once and never cleared, so a second init-completed event, in this call or any later one,
     * leaves it unchanged.
     */
    private var initCompletedTimestamp: Long? = null

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // A fresh map is made for each call, so counts never carry over between evaluations; only
        // the stored timestamp does.
        val violations = mutableMapOf<String, Violation>()

        for (event in events) {
            when (event) {
                is InitCompletedEvent -> {
                    if (initCompletedTimestamp == null) {
                        initCompletedTimestamp = event.timestamp
                    }
                }
                is EventTrackedEvent -> {
                    val initCompletedTime = initCompletedTimestamp
                    // The comparison is strict: with init completed at 100, events at 50 and 99
                    // are flagged but one at 100 is not. A null timestamp means no init completion
                    // has been seen yet, so every tracked event is flagged.
                    if (initCompletedTime == null || event.timestamp < initCompletedTime) {
                        val key = event.name
                        val existing = violations[key]
                        val firstSeen = event.timestamp
                        val properties = event.properties

                        // Events with the same name merge: "purchase" at 80 then at 50 gives count
                        // 2 and firstSeen 50, and the properties of the first occurrence in the
                        // list are kept.
                        violations[key] =
                            if (existing != null) {
                                existing.copy(
                                    count = existing.count + 1,
                                    firstSeen = minOf(existing.firstSeen, firstSeen),
                                )
                            } else {
                                Violation(
                                    name = event.name,
                                    count = 1,
                                    firstSeen = firstSeen,
                                    properties = properties,
                                )
                            }
                    }
                }
                else -> {}
            }
        }

        if (violations.isEmpty()) {
            return null
        }

        // Evidence is ordered by each name's earliest timestamp, not by its position in the list.
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "Event Tracked Before Initialization",
            description =
                "Avoid tracking events before the SDK is fully initialized. " +
                    "Wait for init completion to ensure events are correctly attributed.",
            evidence =
                violations
                    .values
                    .sortedBy { it.firstSeen }
                    .map { violation ->
                        HealthCheckIssueEvidence(
                            count = violation.count,
                            info =
                                buildMap {
                                    put("event", violation.name)
                                    // The properties key is left out entirely when the first
                                    // occurrence had no properties.
                                    violation.properties?.let { put("properties", it) }
                                },
                        )
                    },
        )
    }
}
