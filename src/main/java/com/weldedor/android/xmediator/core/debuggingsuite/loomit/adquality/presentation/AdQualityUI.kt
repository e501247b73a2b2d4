/*
 * Models the three ad quality screen states; only Enabled carries details, including test-mode
 * texts and integration tools.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

internal sealed class AdQualityUI {
    data object NotInitialized : AdQualityUI()

    data object Disabled : AdQualityUI()

    /**
     * The tools message is nullable, unlike the tools list.
     */
    data class Enabled(
        val name: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val testMode: AdQualityTestModeUI,
        val integrationTools: List<IntegrationTool>,
        val integrationToolsMessage: String?,
    ) : AdQualityUI()
}
