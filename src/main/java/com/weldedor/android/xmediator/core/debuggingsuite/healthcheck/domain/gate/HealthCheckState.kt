/*
 * A snapshot of issues handed to reporting. Ready carries whatever issues were collected, while
 * InitFailed always exposes the fixed HealthCheckFailedIssues set.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckFailedIssues
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

sealed class HealthCheckState {
    abstract val issues: Map<String, HealthCheckIssueState>

    data class Ready(
        override val issues: Map<String, HealthCheckIssueState> = emptyMap()
    ) : HealthCheckState()

    data object InitFailed : HealthCheckState() {
        override val issues: Map<String, HealthCheckIssueState> = HealthCheckFailedIssues.ISSUES
    }

    companion object {
        /**
         * initFailed takes precedence: of(someIssues, true) returns InitFailed and drops
         * someIssues entirely.
         */
        fun of(issues: Map<String, HealthCheckIssueState>, initFailed: Boolean): HealthCheckState =
            if (initFailed) InitFailed else Ready(issues)
    }
}
