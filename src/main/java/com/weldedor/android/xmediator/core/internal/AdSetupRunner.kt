/*
 * Builds a plugin adapter by reflection from a configured class name and runs its initialize call
 * under a timeout. Before the call it passes along the source params plus consent, economic-area
 * and user data. On success it hands the instance to the subclass's onPluginInitialized. On
 * failure it logs and launches PluginRetryAction in the injected scope, so retries never block the
 * caller. A blank or unloadable class name removes this network's entry from
 * networkContext.initStatuses and stops. The concrete subclass must also be a NetworkInitializer,
 * because several steps cast this to that type.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.plugin.InitializablePlugin
import com.drabenex.xmediator.core.domain.plugin.PluginInitConfig
import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.milliseconds

/** Loads a plugin class by name and initializes it with a timeout, retrying in the background on failure. */
internal abstract class PluginInitializer2(
    private val scope: CoroutineScope,
) {

    suspend fun initializePlugin(
        context: Context,
        source: PluginConfiguration,
        initTimeout: Long,
        expectedContextTypes: Set<PluginType>,
    ) {
        // Blank covers both empty and whitespace-only names.
        if (source.className.isBlank()) {
            XMediatorLogger.warning(Category.CATEGORY) { "Plugin className is empty, skipping initialization" }
            (this as NetworkInitializer).networkContext.initStatuses.remove(this.networkId)
            return
        }

        val plugin = try {
            // This needs a no-argument constructor; a missing class, a missing constructor or a
            // constructor that throws all land in the catch below.
            Class.forName(source.className).getDeclaredConstructor().newInstance().also {
                XMediatorLogger.debug(Category.CATEGORY) { "Plugin adapter found: ${source.className}" }
            }
        } catch (ex: Exception) {
            XMediatorLogger.info(Category.CATEGORY) { "Plugin adapter not found: ${source.className} (${ex.message})" }
            (this as NetworkInitializer).networkContext.initStatuses.remove(this.networkId)
            return
        }

        val result = initPluginWithTimeout(
            plugin = plugin,
            context = context,
            params = source.params,
            timeout = initTimeout,
            expectedContextTypes = expectedContextTypes,
        )

        result.onSuccess {
            onPluginInitialized(plugin)
        }.onFailure { error ->
            XMediatorLogger.info(Category.CATEGORY) { "Plugin initialization failed: ${source.className} (${error?.message})" }
            // A numeric max_retries such as 5 or 5.0 gives 5; a missing or non-numeric value, such
            // as the string "5", falls back to 3.
            val maxRetries = (source.params["max_retries"] as? Number)?.toInt() ?: 3
            // Retries run in the injected scope, so initializePlugin returns right after the first
            // failure instead of waiting for them.
            scope.launch {
                retryPlugin(maxRetries, plugin, context, source, initTimeout, expectedContextTypes)
            }
        }
    }

    private suspend fun retryPlugin(
        maxRetries: Int,
        plugin: Any,
        context: Context,
        source: PluginConfiguration,
        initTimeout: Long,
        expectedContextTypes: Set<PluginType>,
    ) = PluginRetryAction(maxRetries, this, plugin, context, source, initTimeout, expectedContextTypes).run()

    abstract fun onPluginInitialized(
        adapter: Any,
    )

    suspend fun initPluginWithTimeout(
        plugin: Any,
        context: Context,
        params: Map<String, Any?>,
        timeout: Long,
        expectedContextTypes: Set<PluginType>,
    ): Result<Any?> {
        if (plugin !is InitializablePlugin) {
            XMediatorLogger.warning(Category.CATEGORY) {
                "Plugin class ${plugin.javaClass.name} does not implement InitializablePlugin"
            }
            return Result.success("")
        }

        // A timeout of 0 or less is replaced by 5000 ms, so -1 becomes 5000; any positive value is
        // used as given.
        val validTimeout = if (timeout <= 0) {
            XMediatorLogger.warning(Category.CATEGORY) { "Invalid initTimeout: $timeout, using default" }
            5000L
        } else {
            timeout
        }

        // Casts this to NetworkInitializer and config to ConsentSnapshotProvider; either cast
        // throws ClassCastException if the runtime type differs.
        val networkInitializer = this as NetworkInitializer
        val networkContext = networkInitializer.networkContext
        val configRegistrar = networkContext.mmpRegistry
        val provider = configRegistrar.config as ConsentSnapshotProvider
        val snapshot = provider.buildSnapshot()
        val userProperties = configRegistrar.userPropertiesService.userProperties.get()

        // Copy so consent keys are added without altering the source params; null params and null
        // consent values are left out rather than stored.
        val castedParams = params.entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap(mutableMapOf())
        // Consent and economic-area keys are set only when the snapshot has a value, and they
        // overwrite any source param with the same key.
        snapshot.consentInformation.hasUserConsent?.let {
            castedParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        snapshot.consentInformation.doNotSell?.let {
            castedParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        snapshot.consentInformation.isChildDirected?.let {
            castedParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        snapshot.economicArea?.let {
            castedParams["com_drabenex_xmediator_economic_area"] = it.value
        }

        MapSanitizer.enableAdapterToggles(castedParams)

        // Custom properties and the user id are added last, so they overwrite source params of the
        // same name.
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            castedParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }
        userProperties.userId?.let { castedParams["adapter_user_id"] = it }

        val config = PluginInitConfig(castedParams, expectedContextTypes)

        @Suppress("TooGenericExceptionCaught")
        return try {
            // withTimeout throws TimeoutCancellationException, an Exception subclass, so an
            // expired timeout is caught below and returned as a failure rather than propagated.
            withTimeout(validTimeout.milliseconds) {
                plugin.initialize(context, config)
            }
        } catch (ex: Exception) {
            Result.failure(ex)
        }
    }
}
