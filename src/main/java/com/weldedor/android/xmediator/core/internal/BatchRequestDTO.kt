/*
 * Gson payload for a batched events request, pairing the event list with app and SDK info,
 * optional stats and last-session reports, test and verbose flags and user context.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class BatchRequestDTO(
    @SerializedName("events")
    val events: List<BatchItemDto>,
    @SerializedName("app")
    val app: AppInfoDTO,
    @SerializedName("sdk")
    val sdk: ClientInfo,
    @SerializedName("tfs")
    val behavioralStatsReportTimeSeries: List<InitStatsDto>?,
    @SerializedName("lss")
    val lastSessionsReport: List<PlacementConfigDto>?,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("context")
    val userContext: UserContextDto?
)
