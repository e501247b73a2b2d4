/*
 * Gson-mapped record of a discarded cached instance: its id, its first-loss price (read into
 * lossEcpm) and optional notify parameters.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class DiscardedCachedInstanceDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("first_loss_price")
    val lossEcpm: Float,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any?>?,
)
