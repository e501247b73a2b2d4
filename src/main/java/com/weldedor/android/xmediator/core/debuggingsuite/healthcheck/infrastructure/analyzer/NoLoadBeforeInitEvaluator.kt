/*
 * Reports ad loads requested before SDK initialization completed as a CRITICAL issue. evaluate
 * walks events in list order and remembers the first InitCompletedEvent timestamp. It merges every
 * earlier load into one Violation per placement and ad type, then sorts the violations by first
 * occurrence into evidence. The init timestamp is an instance field, so once set it is never
 * cleared and it also applies to later evaluate calls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class NoLoadBeforeInitEvaluator : CheckEvaluator {

    override val id: String = "no_load_before_init"

    /**
     * Null until an InitCompletedEvent is seen; later completion events never replace it.
     */
    private var initTimestamp: Long? = null

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val violations = mutableMapOf<String, Violation>()

        for (event in events) {
            when (event) {
                is InitCompletedEvent -> {
                    if (initTimestamp == null) {
                        initTimestamp = event.timestamp
                    }
                }
                is LoadRequestedEvent -> {
                    val knownInitTimestamp = initTimestamp
                    // While no init is known, every load counts, whatever its timestamp; once init
                    // is known, only loads timestamped before it count. For [load at 900, init at
                    // 1000, load at 1200], the first load counts and the one at 1200 is skipped.
                    if (knownInitTimestamp != null && event.timestamp >= knownInitTimestamp) continue

                    // The key joins placement id and ad type value, so repeated loads for the same
                    // pair collapse into one entry.
                    val key = "${event.placementId}_${event.adType.value}"
                    val existing = violations[key]

                    // count grows by one per load, and firstSeen/lastSeen widen to the min and
                    // max, so out-of-order timestamps still give the full range.
                    violations[key] = existing?.copy(
                        count = existing.count + 1,
                        firstSeen = minOf(existing.firstSeen, event.timestamp),
                        lastSeen = maxOf(existing.lastSeen, event.timestamp)
                    ) ?: Violation(
                        placementId = event.placementId,
                        adType = event.adType,
                        count = 1,
                        firstSeen = event.timestamp,
                        lastSeen = event.timestamp
                    )
                }
                else -> {
                    // no op
                }
            }
        }

        if (violations.isEmpty()) return null

        val severity = HealthCheckIssueSeverity.CRITICAL
        val message = "Ad loads were requested before the SDK initialization completed. " +
                "This can lead to failed ad requests and poor user experience."

        val evidences = violations.values
            .sortedBy { it.firstSeen }
            .map {
                HealthCheckIssueEvidence(
                    count = it.count,
                    info = mapOf(
                        "placementId" to it.placementId,
                        "adType" to it.adType.longName,
                        "firstSeen" to it.firstSeen,
                        "lastSeen" to it.lastSeen
                    )
                )
            }

        return HealthCheckIssueState(
            id = id,
            severity = severity,
            title = "Ad Load Before Initialization",
            description = message,
            evidence = evidences
        )
    }

    data class Violation(
        val placementId: String,
        val adType: AdType,
        val count: Int,
        val firstSeen: Long,
        val lastSeen: Long
    )
}
