/*
 * Plugins register under one of these two roles.
 */
package com.drabenex.xmediator.core.domain.plugin

/** The roles a plugin registers for. */
enum class PluginType {
    MMP,
    ANALYTICS,
}
