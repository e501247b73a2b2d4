package com.weldedor.android.xmediator.core.internal

/** The class name and server params of a plugin to initialize. */
internal data class PluginConfiguration(val className: String, val params: Map<String, Any?>)
