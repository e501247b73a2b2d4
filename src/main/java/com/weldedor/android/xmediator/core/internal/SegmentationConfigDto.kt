/*
 * Maps the server's segmentation JSON, read by Gson through the serialized names, onto a
 * SegmentationSessionConfiguration, passing each value unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class SegmentationConfigDto(
    @SerializedName("max_records") private val maxRecords: Int,
    @SerializedName("max_retention_time") private val maxRetentionTimeSeconds: Int,
    @SerializedName("timeframes") private val reportTimeframesSeconds: List<Int>,
    @SerializedName("last_sessions_count") private val reportLastSessions: Int?,
    @SerializedName("interval_update_time") private val intervalUpdateTimeMs: Long,
) {
    /**
     * Values pass by position, so their order must match the configuration's constructor; only
     * reportLastSessions may be null.
     */
    fun toSegmentationSessionConfiguration() = SegmentationSessionConfiguration(
        maxRecords,
        maxRetentionTimeSeconds,
        reportTimeframesSeconds,
        reportLastSessions,
        intervalUpdateTimeMs
    )
}
