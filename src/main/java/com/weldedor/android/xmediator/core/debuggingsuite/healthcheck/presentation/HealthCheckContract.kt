/*
 * Declares what the health check screen reads and calls: six flows it collects for share info,
 * screen state, summary, the enabled flag and the auto-badge option's visibility and user choice,
 * plus four callbacks for share, section clicks, clearing and toggling. The classes in this
 * document implement or use it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import kotlinx.coroutines.flow.Flow

internal interface HealthCheckContract {
    val shareInfo: Flow<HealthCheckShareInfo>
    val uiState: Flow<HealthCheckUiState>
    val healthCheckSummary: Flow<HealthCheckSummaryUi>
    val isHealthCheckEnabled: Flow<Boolean>
    val isAutoBadgeOptionVisible: Flow<Boolean>
    val isAutoBadgeEnabledByUser: Flow<Boolean>

    fun onShareClicked()
    fun onClicked(issueType: IssueSection.Type)
    /**
     * Part of the contract with no arguments, so any implementation decides for itself what
     * clearing means.
     */
    fun onCleared()
    fun onAutoBadgeToggled(enabledByUser: Boolean)
}
