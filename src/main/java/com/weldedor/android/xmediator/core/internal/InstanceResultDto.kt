package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** One bidder's outcome in a waterfall request: its params and latency, or the error code it failed with. */
internal data class InstanceResultDto(
    @SerializedName("name") val name: String,
    @SerializedName("id") val id: String?,
    @SerializedName("mediation") val mediation: String?,
    @SerializedName("ecpm") val ecpm: Float?,
    @SerializedName("params") val params: Map<*, *>,
    @SerializedName("latency") val latency: Long?,
    @SerializedName("error_code") val errorCode: String?,
)
