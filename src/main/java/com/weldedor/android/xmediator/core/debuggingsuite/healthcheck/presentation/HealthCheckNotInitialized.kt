/*
 * Stands in for the health check screen's logic when nothing real is set up: every callback does
 * nothing, and each flow emits one fixed value and then completes. The screen gets an empty state,
 * share info built from a Ready state, a summary of zeros, health check disabled, and the
 * auto-badge option hidden but marked as enabled by the user.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class HealthCheckNotInitialized : HealthCheckContract {
    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
    override fun onClicked(type: IssueSection.Type) = Unit
    override fun onAutoBadgeToggled(enabledByUser: Boolean) = Unit

    /**
     * flowOf emits this one value and then completes, so collectors never get an update.
     */
    val uiStateFlow: Flow<HealthCheckUiState> = flowOf(HealthCheckUiState.empty())

    val shareInfoFlow: Flow<HealthCheckShareInfo> = flowOf(
        HealthCheckShareInfo.from(HealthCheckState.Ready())
    )

    /**
     * The success summary is built with three zero counts.
     */
    val healthCheckSummaryFlow: Flow<HealthCheckSummaryUi> = flowOf(
        HealthCheckSummaryUi.Success(0, 0, 0)
    )

    val healthCheckEnabledFlow: Flow<Boolean> = flowOf(false)

    val autoBadgeOptionVisibleFlow: Flow<Boolean> = flowOf(false)

    /**
     * True even though the option is hidden, so any reader of this flow alone sees the badge as
     * enabled by the user.
     */
    val autoBadgeEnabledByUserFlow: Flow<Boolean> = flowOf(true)

    /**
     * Each getter returns the same flow held in a field, so every read gives the same instance,
     * and collecting it again replays the same single value.
     */
    override val shareInfo: Flow<HealthCheckShareInfo>
        get() = shareInfoFlow

    override val uiState: Flow<HealthCheckUiState>
        get() = uiStateFlow

    override val healthCheckSummary: Flow<HealthCheckSummaryUi>
        get() = healthCheckSummaryFlow

    override val isHealthCheckEnabled: Flow<Boolean>
        get() = healthCheckEnabledFlow

    override val isAutoBadgeOptionVisible: Flow<Boolean>
        get() = autoBadgeOptionVisibleFlow

    override val isAutoBadgeEnabledByUser: Flow<Boolean>
        get() = autoBadgeEnabledByUserFlow
}
