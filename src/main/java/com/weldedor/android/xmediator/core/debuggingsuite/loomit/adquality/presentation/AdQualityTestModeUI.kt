package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

/**
 * The nullable action title and restart notice may be absent.
 */
internal data class AdQualityTestModeUI(
    val status: String,
    val actionTitle: String?,
    val restartNotice: String?,
)
