/*
 * A single check identified by id; evaluate inspects a list of health check events and returns one
 * issue state or null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

public interface CheckEvaluator {
    val id: String
    fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState?
}
