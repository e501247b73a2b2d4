package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Field names here are the JSON keys; renaming a SerializedName value changes the wire format.
 */
internal data class BatchRequestDTO(
    @SerializedName("events")
    val events: List<EventDTO>,
    @SerializedName("app")
    val app: AppInfo,
    @SerializedName("sdk")
    val sdk: SdkInfo,
    @SerializedName("tfs")
    val behavioralStatsReportTimeSeries: List<InitStatsDto>?,
    @SerializedName("lss")
    val lastSessionsReport: List<PlacementConfigDto>?,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("context")
    val userContext: ClientContext?
)
