/*
 * Decides whether health checking runs and which of its parts are active, then publishes that
 * decision through a state flow that starts as Pending. resolve builds the decision from the app's
 * debuggable flag, the test-device and init-settings-test inputs, and global toggles. It then
 * writes the result through setEnabled or setDisabled, and a disabled result also empties the
 * repository. Observers read gateState, a read-only view of the same flow, so any later direct
 * call to setEnabled or setDisabled replaces the resolved value.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate

import android.app.Application
import android.content.pm.ApplicationInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class HealthCheckGateResolver(private val repository: HealthCheckRepository) {
    private val stateFlow: MutableStateFlow<HealthCheckGateState> =
        MutableStateFlow(HealthCheckGateState.Pending)
    val gateState: StateFlow<HealthCheckGateState>
        get() = stateFlow.asStateFlow()

    fun resolve(application: Application, isTestDevice: Boolean, isInitSettingsTest: Boolean) {
        // Bitmask test that is nonzero only when the installed app is marked debuggable.
        val isDebugBuild = (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Any one signal is enough. When all three are false, analysis depends on its toggle alone
        // and the debugging suite stays off whatever its toggle says.
        val shouldEnable = isTestDevice || isInitSettingsTest || isDebugBuild

        // Logic:
        // - Analysis: Controlled by isHealthCheckAnalysisEnabled OR shouldEnable
        // - Debugging Suite: Requires isHealthCheckDebuggingSuiteEnabled AND shouldEnable
        // - Auto Badge: Controlled by isHealthCheckAutoBadgeEnabled
        val isAnalysisEnabled = XMediatorToggles.isHealthCheckAnalysisEnabled || shouldEnable
        val isDebuggingSuiteEnabled = XMediatorToggles.isHealthCheckDebuggingSuiteEnabled && shouldEnable

        // Health check must be enabled and analysis on; otherwise the gate is disabled and stored issues are cleared
        if (XMediatorToggles.isHealthCheckEnabled && isAnalysisEnabled) {
            setEnabled(
                analysisEnabled = isAnalysisEnabled,
                debuggingSuiteEnabled = isDebuggingSuiteEnabled,
                autoBadgeEnabled = XMediatorToggles.isHealthCheckAutoBadgeEnabled
            )
        } else {
            // The state is written before the repository is cleared, and the log below reports
            // this final value.
            setDisabled()
            repository.clear()
        }

        XMediatorLogger.info(Category.healthCheck) {
            "HealthCheck gate resolved: ${stateFlow.value}, test device: $isTestDevice, test mode: $isInitSettingsTest, debug build: $isDebugBuild"
        }
    }

    fun setDisabled() {
        stateFlow.value = HealthCheckGateState.Disabled
    }

    fun setEnabled(analysisEnabled: Boolean, debuggingSuiteEnabled: Boolean, autoBadgeEnabled: Boolean) {
        stateFlow.value = HealthCheckGateState.Enabled(analysisEnabled, debuggingSuiteEnabled, autoBadgeEnabled)
    }
}
