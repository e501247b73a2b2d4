/*
 * Pairs a display title with the no-argument action run for that tool.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

data class IntegrationTool(
    val title: String,
    val action: () -> Unit,
)
