/*
 * Record of one cached instance with its partner, eCPM, priority and optional placement.
 */
package com.weldedor.android.xmediator.core.internal

data class CacheInstance(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int,
    val placementId: String?
)
