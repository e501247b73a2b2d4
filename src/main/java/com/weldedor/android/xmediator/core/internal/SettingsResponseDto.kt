/*
 * Maps the settings JSON, read through its Gson field names, into the domain Settings object,
 * where missing sections fall back to defaults or stay null.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName

internal data class SettingsResponseDto(
    @SerializedName("toggles")
    val toggles: Set<String>,
    @SerializedName("loggers")
    val loggersConfiguration: LoggersConfigDto?,
    @SerializedName("ssc")
    val segmentationSessionConfiguration: RemoteSettingsResponse?,
    @SerializedName("placements")
    val placements: Set<String>?,
    @SerializedName("plugins")
    val plugins: PluginsDto?,
    @SerializedName("context")
    val userContext: UserContextDto?,
) {

    /**
     * Missing loggers become LoggersConfiguration.disabled. Plugins are flattened into one list,
     * analytics entries first and then MMP, each tagged with its type, so a null plugins section
     * or empty lists yield an empty list.
     */
    fun toSettings() = Settings(
        toggles = toggles,
        loggersConfiguration = loggersConfiguration?.toLoggersConfiguration() ?: LoggersConfiguration.disabled,
        segmentationSessionConfiguration = segmentationSessionConfiguration?.toSettings(),
        placements = placements,
        plugins = plugins?.analytics.orEmpty().map { it.toDomain(PluginType.ANALYTICS) } +
            plugins?.mmp.orEmpty().map { it.toDomain(PluginType.MMP) }
    )
}
