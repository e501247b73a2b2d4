/*
 * Captures a plugin with the context and config it needs, so that a later suspend call to invoke
 * runs its initialization with those values.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.plugin.InitializablePlugin
import com.drabenex.xmediator.core.domain.plugin.PluginInitConfig

internal class InitializePluginLambda(
    private val plugin: InitializablePlugin,
    private val context: Context,
    private val config: PluginInitConfig
) {
    suspend operator fun invoke() = plugin.initialize(context, config)
}
