package com.weldedor.android.xmediator.core.internal

/** Whether the developer forced the ad-quality service into test mode for the next sessions. */
internal interface AdQualityDelegate {
    suspend fun isTestModeForced(): Boolean
}
