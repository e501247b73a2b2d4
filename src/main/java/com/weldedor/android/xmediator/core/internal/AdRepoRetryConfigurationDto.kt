/*
 * Gson-mapped retry settings for the ad repository, read from the JSON keys d, b and l.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoRetryConfigurationDto(
    @SerializedName("d") val initialDelayMillis: Long,
    @SerializedName("b") val base: Int,
    @SerializedName("l") val limit: Int,
)
