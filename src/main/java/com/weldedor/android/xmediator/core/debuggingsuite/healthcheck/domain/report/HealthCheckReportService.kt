/*
 * Contract for publishing a report from a health check state, leaving the implementer to decide
 * whether publishing is needed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState

interface HealthCheckReportService {
    fun autoPublishIfNeeded(state: HealthCheckState)
}
