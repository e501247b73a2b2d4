package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Load and show counters.
 */
internal data class AdRepoIafDto(
    @SerializedName("l") val loads: Long,
    @SerializedName("s") val shows: Long,
    @SerializedName("swt") val showsWithTarget: Long,
    @SerializedName("swot") val showsWithoutTarget: Long
)
