package com.drabenex.xmediator.core.domain.plugin

import android.content.Context

/**
 * Base capability interface for plugins that support initialization.
 */
interface InitializablePlugin {
    /**
     * Initialize the plugin with the given configuration.
     *
     * @param context Android application context.
     * @param config Immutable plugin configuration.
     * @return [Result.success] with an informational message, or [Result.failure].
     */
    suspend fun initialize(context: Context, config: PluginInitConfig): Result<String>
}
