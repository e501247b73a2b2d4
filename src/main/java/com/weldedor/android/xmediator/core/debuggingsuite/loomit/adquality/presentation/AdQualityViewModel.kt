/*
 * Builds the ad-quality debugging screen state from the configured partner and service, and lets
 * the user flip a stored test-mode override. At construction, a coroutine on the injected scope
 * waits for the first emitted configuration, fills the shared State holder and publishes an
 * AdQualityUI through the state flow. toggleTestModeOverride writes the inverted forced flag to
 * the preferences store, sets the restart notice and publishes again. updateUI combines the
 * test-mode section with dashboard buttons for AppHarbr classnames; the buttons call an optional
 * helper through reflection. onCleared cancels the scope, which ends any pending initial load or
 * toggle write.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.EmptyAdQualityService
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.AdQualityDelegate
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import com.weldedor.android.xmediator.core.internal.Partner
import com.weldedor.android.xmediator.core.internal.PreferenceFlagUpdater
import com.weldedor.android.xmediator.core.internal.QualityTestModeReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class AdQualityViewModel(
    private val adQualityService: AdQualityService,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val adQualityTestModeRepository: AdQualityDelegate,
    private val coroutineScope: CoroutineScope = CoroutineScope(DispatcherHolder.io()),
) : AdQualityContract {

    /**
     * Stays NotInitialized until the init coroutine finishes; it is exposed read-only through
     * uiState.
     */
    private val mutableUiState = MutableStateFlow<AdQualityUI>(AdQualityUI.NotInitialized)
    private val uiState: Flow<AdQualityUI> = mutableUiState

    /**
     * createInitialState fills this holder and updateUI reads it.
     * isTestModeEnabledForCurrentSession is set only at startup, so a toggle changes the status
     * text but not the tools list until restart.
     */
    data class State(
        var configuration: Partner? = null,
        var service: AdQualityService? = null,
        var isTestModeEnabledForCurrentSession: Boolean = false,
        var showRestartNotice: Boolean = false,
    )

    private val state = State()

    init {
        coroutineScope.launch {
            mutableUiState.value = createInitialState()
        }
    }

    override val adQualityUI: Flow<AdQualityUI> get() = uiState

    override fun onCleared() {
        coroutineScope.cancel()
    }

    override fun toggleTestModeOverride() {
        // Toggling does nothing before initialization finishes, when no configuration was found,
        // or when the config's test param already enables test mode.
        val config = state.configuration ?: return
        val configured = isTestModeConfigured(config)
        if (configured) {
            return
        }
        coroutineScope.launch {
            val quality = adQualityTestModeRepository as QualityTestModeReader
            // The new value is the inverse of the stored flag: a forced true is written back as
            // false.
            val newValue = !(adQualityTestModeRepository as QualityTestModeReader).isTestModeForced()
            quality.dataStore.edit { PreferenceFlagUpdater(newValue).update(it) }
            // The restart notice stays true for the rest of this view model's life and switches
            // the status to the "after restart" wording.
            state.showRestartNotice = true
            mutableUiState.value = updateUI()
        }
    }

    private suspend fun createInitialState(): AdQualityUI {
        if (!XMediatorToggles.isAdQualityEnabled) {
            return AdQualityUI.Disabled
        }

        // The placeholder service type is shown as Disabled, the same as when the global toggle is
        // off.
        if (adQualityService is EmptyAdQualityService) {
            return AdQualityUI.Disabled
        }

        // Only the first emission is awaited, and later emissions are not observed; a null
        // configuration gives Disabled.
        return debuggingSuiteRepository.adQualityConfiguration.first()?.let { config ->
            state.configuration = config
            state.service = adQualityService
            // Test mode counts as active for this session if the config requests it or the
            // override was stored before startup.
            state.isTestModeEnabledForCurrentSession = isTestModeConfigured(config) ||
                (adQualityTestModeRepository as QualityTestModeReader).isTestModeForced()
            state.showRestartNotice = false
            updateUI()
        } ?: AdQualityUI.Disabled
    }

    private suspend fun updateUI(): AdQualityUI {
        val configuration = state.configuration ?: return AdQualityUI.Disabled
        val service = state.service ?: return AdQualityUI.Disabled

        val className = configuration.classname
        // For example, "com.x.Foo" is shown as "Foo"; a name with no dot is kept whole.
        val shortClassName = className.substringAfterLast('.')
        val sdkVersion = service.sdkVersion
        val adapterVersion = service.adapterVersion
        val testModeUI = createTestModeUI(configuration)
        val integrationTools = buildIntegrationTools(className)
        // The note and the tools list use opposite test-mode conditions, so an AppHarbr partner
        // shows exactly one of them.
        val note = if (className.contains("AppHarbr", ignoreCase = true) && !state.isTestModeEnabledForCurrentSession) {
            "AppHarbr integration tools require test mode enabled."
        } else {
            null
        }

        return AdQualityUI.Enabled(
            name = shortClassName,
            sdkVersion = sdkVersion,
            adapterVersion = adapterVersion,
            testMode = testModeUI,
            integrationTools = integrationTools,
            integrationToolsMessage = note,
        )
    }

    private suspend fun createTestModeUI(configuration: Partner): AdQualityTestModeUI {
        val configuredTestMode = isTestModeConfigured(configuration)
        // The configuration case offers no action, which matches the early return in
        // toggleTestModeOverride.
        if (configuredTestMode) {
            return AdQualityTestModeUI(
                statusMessage = "Enabled by configuration",
                actionText = null,
                restartNote = null,
            )
        }

        val forced = (adQualityTestModeRepository as QualityTestModeReader).isTestModeForced()
        // The restart notice takes precedence: after a toggle to forced=true, the text reads "Will
        // be enabled after restart" rather than "Enabled by override".
        val statusMessage = when {
            state.showRestartNotice && forced -> "Will be enabled after restart"
            state.showRestartNotice && !forced -> "Will be disabled after restart"
            forced -> "Enabled by override"
            else -> "Disabled"
        }

        // The action label follows the stored flag, not the session flag.
        return AdQualityTestModeUI(
            statusMessage = statusMessage,
            actionText = if (forced) "Stop forcing" else "Force test mode",
            restartNote = if (state.showRestartNotice) {
                "Restart the app for this change to take effect."
            } else {
                null
            },
        )
    }

    private fun buildIntegrationTools(className: String): List<IntegrationTool> {
        return if (className.contains("AppHarbr", ignoreCase = true) && state.isTestModeEnabledForCurrentSession) {
            listOf(
                IntegrationTool(title = "AdMob Dashboard") { openAdMobDashboard() },
                IntegrationTool(title = "GAM Dashboard") { openGamDashboard() },
                IntegrationTool(title = "LevelPlay Dashboard") { openLevelPlayDashboard() },
                IntegrationTool(title = "MAX Dashboard") { openMaxDashboard() },
            )
        } else {
            emptyList()
        }
    }

    private fun openAdMobDashboard() {
        openIntegrationDashboard("admob")
    }

    private fun openGamDashboard() {
        openIntegrationDashboard("gam")
    }

    private fun openLevelPlayDashboard() {
        openIntegrationDashboard("levelplay")
    }

    private fun openMaxDashboard() {
        openIntegrationDashboard("max")
    }

    private fun openIntegrationDashboard(integration: String) {
        try {
            val appHarbrUtilsClass = Class.forName("com.weldedor.xmediator.tools.appharbr.utils.AppHarbrUtilsKt")
            val openMethod = appHarbrUtilsClass.getMethod("openIntegrationDashboard", String::class.java)
            // The method is invoked with a null receiver, so the target must be a static top-level
            // function that takes one String.
            openMethod.invoke(null, integration)
        } catch (_: Exception) {
            // The AppHarbr tools are optional; failures are ignored
        }
    }

    private fun isTestModeConfigured(configuration: Partner): Boolean {
        // Only a String equal to "true", in any letter case, counts; a Boolean true or a missing
        // key gives false.
        return (configuration.params["test"] as? String)?.equals("true", ignoreCase = true) == true
    }
}
