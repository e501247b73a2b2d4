/*
 * Turns a list of health check events into a list of issue states; an implementation may report
 * none, one or several issues.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

public interface HealthCheckAnalyzer {
    fun analyze(events: List<HealthCheckEvent>): List<HealthCheckIssueState>
}
