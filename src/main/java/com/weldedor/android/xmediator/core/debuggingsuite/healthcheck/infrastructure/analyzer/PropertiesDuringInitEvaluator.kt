/*
 * Warns when user properties change while SDK initialization is in progress. evaluate records when
 * init started and when it first completed or failed, and it collects every properties change. It
 * keeps the changes from the start onward but before the end, and any that remain are summarized
 * in one WARNING evidence entry. Both init times are instance fields, so they carry over between
 * evaluate calls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class PropertiesDuringInitEvaluator : CheckEvaluator {

    override val id: String = "properties_during_init"

    private var initStartedAt: Long? = null
    private var initCompletedAt: Long? = null

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val setUserPropertiesEvents = mutableListOf<UserPropertiesChangedEvent>()

        for (event in events) {
            // Each InitStartedEvent overwrites the start, so the last one in the list wins, while
            // only the first completion or failure sets the end.
            when (event) {
                is InitStartedEvent -> initStartedAt = event.timestamp
                is InitCompletedEvent, is InitFailedEvent -> {
                    if (initCompletedAt == null) initCompletedAt = event.timestamp
                }

                is UserPropertiesChangedEvent -> setUserPropertiesEvents += event
                else -> {
                    // no op
                }
            }
        }

        // Without a recorded start nothing is reported, even if properties changed.
        val initStart = initStartedAt ?: return null
        val initEnd = initCompletedAt

        // With start 100 and end 500, changes at 50, 300 and 600 keep only 300; with no end yet,
        // everything from 100 on counts. If the stored end precedes the stored start, nothing
        // qualifies.
        val duringInit = setUserPropertiesEvents.filter { prop ->
            val afterEnd = initEnd != null && prop.timestamp >= initEnd
            if (afterEnd) false else prop.timestamp >= initStart
        }

        if (duringInit.isEmpty()) return null

        val severity = HealthCheckIssueSeverity.WARNING
        val message = "Avoid changing user properties during SDK initialization. " +
                "Wait for init completion to ensure properties are correctly applied."

        // first and last follow list order, not timestamp order; userId and customProperties come
        // only from the first kept change and are left out when null.
        val first = duringInit.first()

        val evidence = listOf(
            HealthCheckIssueEvidence(
                count = duringInit.size,
                info = buildMap {
                    put("firstSeen", first.timestamp)
                    put("lastSeen", duringInit.last().timestamp)
                    first.userId?.let { put("userId", it) }
                    first.customProperties?.let { put("customProperties", it) }
                }
            )
        )

        return HealthCheckIssueState(
            id = id,
            severity = severity,
            title = "Properties Changed During Initialization",
            description = message,
            evidence = evidence
        )
    }
}
