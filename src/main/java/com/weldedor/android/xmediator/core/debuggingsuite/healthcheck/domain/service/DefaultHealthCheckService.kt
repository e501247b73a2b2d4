/*
 * Turns the gate resolver's state, the issue repository and the user's badge setting into the
 * flows the health-check UI observes. Each gate-based flow maps the latest gate state to a value,
 * and `Pending` and `Disabled` always map to off. Every derived flow ends in
 * `distinctUntilChanged`, so collectors see a value only when it changes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckSettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * `isAutoBadgeToggleEnabled` is called each time the gate emits, not once at construction, so a
 * toggle flip shows up only on the next gate emission.
 */
internal class DefaultHealthCheckService(
    private val repository: HealthCheckRepository,
    private val gateResolver: HealthCheckGateResolver,
    private val settingsRepository: HealthCheckSettingsRepository,
    private val isAutoBadgeToggleEnabled: () -> Boolean = { XMediatorToggles.isHealthCheckBadgeToggleEnabled },
) : HealthCheckService {
    // An `Enabled` gate with `debuggingSuiteEnabled` false still yields false. Two `Enabled`
    // states that differ only in other fields emit once.
    override fun isHealthCheckEnabled(): Flow<Boolean> =
        gateResolver.gateState
            .map { state ->
                when (state) {
                    is HealthCheckGateState.Enabled -> state.debuggingSuiteEnabled
                    HealthCheckGateState.Pending,
                    HealthCheckGateState.Disabled,
                    -> false
                }
            }.distinctUntilChanged()

    // Passed through with no gate check, so the stored preference can read true while
    // `isAutoBadgeOptionVisible` is false.
    override fun isAutoBadgeEnabledByUser(): Flow<Boolean> = settingsRepository.autoBadgeEnabledByUser

    override suspend fun setAutoBadgeEnabledByUser(enabled: Boolean) {
        settingsRepository.setAutoBadgeEnabledByUser(enabled)
    }

    override fun isAutoBadgeOptionVisible(): Flow<Boolean> =
        gateResolver.gateState
            .map { state ->
                when (state) {
                    is HealthCheckGateState.Enabled -> {
                        // `&&` short-circuits, so the toggle lambda runs only when both gate flags
                        // are already true.
                        state.debuggingSuiteEnabled &&
                            state.autoBadgeEnabled &&
                            isAutoBadgeToggleEnabled()
                    }

                    HealthCheckGateState.Pending,
                    HealthCheckGateState.Disabled,
                    -> false
                }
            }.distinctUntilChanged()

    // `combine` emits nothing until each of the three flows has emitted once, then recomputes
    // whenever any of them emits.
    override fun observeState(): Flow<HealthCheckState> =
        combine(
            gateResolver.gateState,
            repository.issuesState,
            repository.initFailed,
        ) { gateState, issues, initFailed ->
            // Issues are only reported while the gate is enabled; otherwise an empty ready state is emitted.
            when (gateState) {
                is HealthCheckGateState.Enabled -> HealthCheckState.of(issues, initFailed)
                else -> HealthCheckState.Ready()
            }
        }.distinctUntilChanged()
}
