/*
 * Starts the configured plugins and registers the resulting instances by type. initialize installs
 * a fresh analytics event router and groups the plugin entries by id and class name. It passes
 * each group that is not yet tracked to a NetworkInitializer, along with the set of its types, and
 * initStatuses records which groups have been started. registerPlugin checks that an instance
 * implements the interface its type requires. If the matching toggle allows it, registerPlugin
 * registers MMP services with mmpRegistry and analytics services with PluginServiceProvider, and
 * it logs each outcome.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.MediationRegistry
import com.drabenex.xmediator.core.domain.plugin.AnalyticsService
import com.drabenex.xmediator.core.domain.plugin.MMPService
import com.drabenex.xmediator.core.domain.plugin.PluginServiceProvider
import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.ConcurrentHashMap

internal class PluginInitializer(
    val mmpRegistry: MmpPluginRegistrar,
    @JvmField val configSource: MediationRegistry,
    private val scope: CoroutineScope,
) {
    /**
     * Keyed by "pluginId:pluginClassName", so each key starts at most once per initializer, across
     * repeated initialize calls.
     */
    @JvmField
    val initStatuses = ConcurrentHashMap<String, PluginInitStatus>()

    suspend fun initialize(context: Context, config: List<Plugin>) {
        // When the toggle is off, no router is installed and no plugin is started.
        if (!XMediatorToggles.isPluginInitializerEnabled) return
        // Each enabled call replaces the shared router instance before any plugin starts.
        AnalyticsEventRouter.instance = AnalyticsEventRouter()
        // Plugins sharing id and class name are initialized once, with all of their types
        val grouped = mutableMapOf<String, MutableList<Plugin>>()
        for (plugin in config) {
            // For example, entries ("a", "X", MMP) and ("a", "X", ANALYTICS) share the key "a:X"
            // and are started once with types {MMP, ANALYTICS}.
            val pluginId = "${plugin.pluginId}:${plugin.pluginClassName}"
            grouped.getOrPut(pluginId) { mutableListOf() }.add(plugin)
        }
        for (plugins in grouped.values) {
            // The timeout, class name and params come from the first entry only, and later entries
            // in a group add only their type.
            val refPlugin = plugins.first()
            val pluginTypes = plugins.map { it.pluginType }.toSet()
            val openLambda = "${refPlugin.pluginId}:${refPlugin.pluginClassName}"
            // Only the call that inserts INITIALIZING goes on to start the plugin, so a key
            // already present from this or an earlier call is skipped.
            if (initStatuses.putIfAbsent(openLambda, PluginInitStatus.INITIALIZING) == null) {
                NetworkInitializer(this, pluginTypes, openLambda, scope)
                    .initializePlugin(
                        context = context,
                        source = PluginConfiguration(refPlugin.pluginClassName, refPlugin.pluginParams),
                        initTimeout = refPlugin.initTimeout,
                        expectedContextTypes = pluginTypes,
                    )
            }
        }
    }

    @Suppress("CyclomaticComplexMethod")
    fun registerPlugin(instance: Any, type: PluginType) {
        // A type mismatch is logged as a warning and the instance is ignored, while a disabled
        // toggle is logged at debug level and nothing is registered.
        when (type) {
            PluginType.MMP -> {
                if (instance !is MMPService) {
                    XMediatorLogger.warning(LogTags.CATEGORY) { mmpMisconfiguredMessage(instance) }
                    return
                }
                if (XMediatorToggles.isPluginMmpServiceEnabled) {
                    mmpRegistry.registerMmpPlugin(instance)
                    XMediatorLogger.info(LogTags.CATEGORY) { mmpInitializedMessage(instance) }
                } else {
                    XMediatorLogger.debug(LogTags.CATEGORY) { mmpSkippedMessage() }
                }
            }
            PluginType.ANALYTICS -> {
                if (instance !is AnalyticsService) {
                    XMediatorLogger.warning(LogTags.CATEGORY) { analyticsMisconfiguredMessage(instance) }
                    return
                }
                if (XMediatorToggles.isPluginAnalyticsServiceEnabled) {
                    PluginServiceProvider.register(instance, PluginType.ANALYTICS)
                    XMediatorLogger.info(LogTags.CATEGORY) { analyticsInitializedMessage(instance) }
                } else {
                    XMediatorLogger.debug(LogTags.CATEGORY) { analyticsSkippedMessage() }
                }
            }
        }
    }

    private companion object {
        fun mmpInitializedMessage(instance: Any): String = "MMP Plugin initialized: ${instance.javaClass.name}"

        fun analyticsMisconfiguredMessage(instance: Any): String =
            "Plugin class ${instance.javaClass.name} is configured as analytics but does not implement AnalyticsService"

        fun mmpMisconfiguredMessage(instance: Any): String =
            "Plugin class ${instance.javaClass.name} is configured as mmp but does not implement MMPService"

        fun analyticsSkippedMessage() = "Analytics plugin skipped: isPluginAnalyticsServiceEnabled is false"

        fun analyticsInitializedMessage(instance: Any) = "Analytics Plugin initialized: ${instance.javaClass.name}"

        fun mmpSkippedMessage(): String = "MMP plugin skipped: isPluginMmpServiceEnabled is false"
    }
}
