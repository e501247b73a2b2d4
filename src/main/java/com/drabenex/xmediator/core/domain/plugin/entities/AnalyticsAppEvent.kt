/*
 * An app event for analytics plugins: a name, its properties, and a nullable custom flag.
 */
package com.drabenex.xmediator.core.domain.plugin.entities

data class AnalyticsAppEvent(
    val name: String,
    val properties: Map<String, Any>,
    val isCustom: Boolean?,
)
