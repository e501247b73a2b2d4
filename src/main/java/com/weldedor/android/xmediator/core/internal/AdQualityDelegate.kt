/*
 * The call suspends, so implementations may find the answer asynchronously.
 */
package com.weldedor.android.xmediator.core.internal

/** Whether the ad quality service is forced into test mode on this device. */
internal interface AdQualityDelegate {
    suspend fun isTestModeForced(): Boolean
}
