/*
 * Contract for storing health check events and current issues, offering both plain snapshots and
 * StateFlows that observers can follow.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import kotlinx.coroutines.flow.StateFlow

interface HealthCheckRepository {
    fun getEvents(): List<HealthCheckEvent>
    // Reactive view of issues
    val issuesState: StateFlow<Map<String, HealthCheckIssueState>>
    val initFailed: StateFlow<Boolean>

    fun appendEvent(event: HealthCheckEvent)
    /**
     * Accepts the latest issue list and returns the resulting issue map.
     */
    fun updateIssues(latest: List<HealthCheckIssueState>): Map<String, HealthCheckIssueState>
    fun getIssues(): Map<String, HealthCheckIssueState>
    fun clear()
}
