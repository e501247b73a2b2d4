package com.weldedor.android.xmediator.core.internal

/** Where a plugin's initialization stands, per "pluginId:pluginClassName". */
internal enum class PluginInitStatus { INITIALIZING, INITIALIZED }
