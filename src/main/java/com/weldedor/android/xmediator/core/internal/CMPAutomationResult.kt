package com.weldedor.android.xmediator.core.internal

/**
 * Result of the CMP automation attempt: current status and optional provider metadata.
 */
internal data class CMPAutomationResult(
    val status: CmpStatus,
    val cmpProviderName: String?,
    val cmpProviderVersion: String?,
    val canRequestAds: Boolean?,
)
