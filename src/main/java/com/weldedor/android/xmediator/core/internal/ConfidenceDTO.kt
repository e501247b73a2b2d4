/*
 * Gson-mapped pair of timeout and threshold values read from same-named JSON keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class ConfidenceDto(
    @SerializedName("timeout") val timeout: Long,
    @SerializedName("threshold") val threshold: Long,
)
