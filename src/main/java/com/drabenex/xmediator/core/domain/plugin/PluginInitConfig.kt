package com.drabenex.xmediator.core.domain.plugin

/**
 * Immutable initialization configuration for a plugin.
 *
 * @property params Plugin-specific parameters.
 * @property roles  Service roles this config targets.
 */
data class PluginInitConfig(
    val params: Map<String, Any>,
    val roles: Set<PluginType> = emptySet(),
)
