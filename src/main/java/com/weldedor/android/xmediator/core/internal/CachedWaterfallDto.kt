package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** A waterfall as [WaterfallCache] stores it, one JSON string per placement. */
internal data class CachedWaterfallDto(
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("auto_refresh") val autoRefresh: Long?,
    @SerializedName("auto_load_delay") val autoLoadDelay: Long?,
    @SerializedName("confidence_threshold") val confidenceThreshold: Long?,
    @SerializedName("confidence_timeout") val confidenceTimeout: Long?,
    @SerializedName("instances") val instances: List<WaterfallAdapterConfigDto>,
    @SerializedName("notify_params") val notifyParams: Map<String, Any?>?,
)
