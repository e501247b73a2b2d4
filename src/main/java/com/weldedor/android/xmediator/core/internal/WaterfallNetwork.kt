/*
 * Records a network's eCPM with a session counter and timestamp.
 */
package com.weldedor.android.xmediator.core.internal

data class WaterfallNetwork(
    val ecpm: Float,
    val network: String,
    val sessionCounter: Long,
    val timestamp: Long
)
