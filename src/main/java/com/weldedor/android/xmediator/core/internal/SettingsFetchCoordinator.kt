/*
 * Runs a one-time settings fetch as an initialization task. It builds the session state, fetches
 * settings and applies their toggles, then starts the logger or marks its start as failed. When
 * the app is enabled, it stores placements, loads the segmentation configuration and holds the
 * plugins. The settingsFetched flag backs isReady and skips repeat fetches; a failure leaves it
 * false, so a later execute retries. After each attempt a SettingsFetchedEvent carrying the
 * outcome is registered, and executeLambda then initializes the held plugins once.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.util.Log
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Coordinates the settings fetch for the initialization flow
 * and tracks whether the settings have already been fetched.
 */
internal class SettingsFetchCoordinator(
    private val settingsSource: SessionStateBuilder,
    private val consentResolver: SettingsFetcher,
    private val segmentationStore: ValueSetHolder,
    private val pluginRunner: MarkerInterface2,
    private val pluginInitializer: PluginInitializer,
    private val application: Application,
) : TaskSource {
    /**
     * Becomes true as soon as fetchSettings returns, before toggles, logger and placements are
     * applied, so a failure in those later steps must reset it.
     */
    private var settingsFetched: Boolean = false

    /**
     * Settings-stage plugins returned by the settings fetch.
     * Set by [execute] when the app is enabled; consumed (and cleared) by [executeLambda].
     */
    private var pendingPlugins: List<Plugin>? = null

    override fun isReady(): Boolean = settingsFetched

    companion object {
        private fun describeAlreadyFetched() = "Settings already fetched."
        private fun describePlacements(settings: Settings) = "Settings placements: ${settings.placements}"
        private fun describeSettingsFetched() = "Settings fetched successfully"
        private fun describeSegmentationSave() = "Saving segmentation session configuration from settings"

        private fun describeSettings(settings: Settings): String = "Settings: $settings"

        private fun describeFetchError(e: Exception): String =
            ExceptionMessageFormatter.appendMessage(e, StringBuilder("Error fetching settings: "))

        private fun describeInitializing(plugins: List<Plugin>) =
            "Initializing ${plugins.size} settings-stage plugin(s) after consent resolution"

        /**
         * Saves the segmentation session configuration from the settings, if present.
         */
        private suspend fun runSettingsPlugins(settings: Settings) {
            // A null configuration skips both the log and the load.
            settings.segmentationSessionConfiguration?.let { config ->
                XMediatorLogger.info(Category.settings) { describeSegmentationSave() }
                ServiceLocator.getOrResolveAdLoader().load(config)
            }
        }
    }

    override suspend fun execute() {
        if (!settingsFetched) {
            try {
                val sessionState = settingsSource.buildSessionState()
                val settings = consentResolver.fetchSettings(sessionState)
                settingsFetched = true
                XMediatorLogger.info(Category.settings) { describeSettingsFetched() }
                XMediatorLogger.debug(Category.settings) { describeSettings(settings) }
                // Must run before the two checks below, because isLoggerEnabled and isAppEnabled
                // read the toggles set here.
                XMediatorToggles.setInternalToggles(settings.toggles)
                if (XMediatorToggles.isLoggerEnabled) {
                    XMediatorLogger.startWith(
                        sessionState.context.appKey,
                        ServiceLocator.sessionManager.currentSessionInfo().id,
                        settings.loggersConfiguration,
                    )
                } else {
                    XMediatorLogger.startWithInitFailed()
                }
                if (XMediatorToggles.isAppEnabled) {
                    applyPlacements(settings)
                    runSettingsPlugins(settings)
                    // Held for [executeLambda], which initializes them.
                    pendingPlugins = settings.plugins
                }
            } catch (e: Exception) {
                // Also undoes the earlier true when the exception comes from a step after the
                // fetch, so the next execute fetches again instead of reporting already fetched.
                settingsFetched = false
                XMediatorLogger.error(Category.settings) { describeFetchError(e) }
                Log.e("[WeldeDor]", "X3M SDK settings failure. Message: ${e.message}")
            }

            // Unregistering by class before registering leaves a single event, holding this
            // attempt's outcome (true or false), in place of any earlier one.
            OrderedInterceptor.unregister(SettingsFetchedEvent::class)
            OrderedInterceptor.register(SettingsFetchedEvent(settingsFetched))
        } else {
            // Repeat calls after a success neither refetch nor register a new event.
            XMediatorLogger.info(Category.settings) { describeAlreadyFetched() }
        }
    }

    override suspend fun executeLambda() {
        // Initializes the settings-stage plugins held from the settings fetch.
        val plugins = pendingPlugins ?: return
        // Cleared before initializing, so a second call, or a call when the app was disabled or
        // the fetch failed, returns without initializing anything.
        pendingPlugins = null
        XMediatorLogger.debug(Category.settings) { describeInitializing(plugins) }
        pluginInitializer.initialize(application, plugins)
    }

    /**
     * Applies placements from settings if the toggle is enabled.
     */
    private suspend fun applyPlacements(settings: Settings) {
        // With this toggle off, segmentationStore keeps its previous values.
        if (XMediatorToggles.isUseSettingsPlacementsEnabled) {
            XMediatorLogger.debug(Category.settings) { describePlacements(settings) }
            // Null placements are stored as null, while cache pruning below runs only for a
            // non-null list.
            segmentationStore.values = settings.placements
            if (XMediatorToggles.isWaterfallCachePruneEnabled) {
                settings.placements?.let { placements ->
                    pluginRunner.removeCachedWaterfalls(placements)
                }
            }
        }
    }

}
