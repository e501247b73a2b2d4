/*
 * Holds a discarded cached instance's id, its loss eCPM and its optional notification parameters.
 */
package com.weldedor.android.xmediator.core.internal

internal data class DiscardedCachedInstance(
    val id: String,
    val lossEcpm: Float,
    val notifyParams: Map<String, Any?>?
)
