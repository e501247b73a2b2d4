/*
 * Gson-mapped placement entry: the id, the single-load flag under "sl" and the fill-on-close flag
 * under "foc".
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoPlacementConfigurationDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("sl")
    val singleLoad: Boolean,
    @SerializedName("foc")
    val fillOnClose: Boolean
)
