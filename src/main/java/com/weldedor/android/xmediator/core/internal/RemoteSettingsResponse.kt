/*
 * Gson target for the remote segmentation settings, turned into a SegmentationSessionConfiguration
 * by toSettings.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Internal representation of the expected call response.
 */
internal class RemoteSettingsResponse {

    @SerializedName("max_rec")
    private var maxRecursion: Int = 0

    @SerializedName("ret_sec")
    private var retrySeconds: Int = 0

    @SerializedName("tfs")
    private var timeframes: List<Int>? = null

    @SerializedName("lss")
    private var lowSampleSize: Int? = null

    @SerializedName("iut_ms")
    private var timeoutMs: Long? = null

    /**
     * Missing timeframes or timeout fall back to the defaults, and the timeout is raised to at
     * least 1000 ms, so 250 becomes 1000.
     */
    fun toSettings() = SegmentationSessionConfiguration(
        maxRecursion,
        retrySeconds,
        timeframes ?: SegmentationSessionConfiguration.DEFAULT.reportTimeframesSeconds,
        lowSampleSize,
        (timeoutMs ?: SegmentationSessionConfiguration.DEFAULT.intervalUpdateTimeMs).coerceAtLeast(1000L),
    )
}
