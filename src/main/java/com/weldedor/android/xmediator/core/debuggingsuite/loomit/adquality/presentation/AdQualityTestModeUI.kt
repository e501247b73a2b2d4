/*
 * Holds the test-mode display texts; the action text and restart note may be absent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

internal data class AdQualityTestModeUI(
    val statusMessage: String,
    val actionText: String?,
    val restartNote: String?,
)
