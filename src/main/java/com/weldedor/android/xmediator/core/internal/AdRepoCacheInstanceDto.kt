/*
 * Gson-mapped record of one cached ad instance: each property reads a short JSON key, and only
 * partner may be null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class AdRepoCacheInstanceDto(
    @SerializedName("id") private val id: String,
    @SerializedName("p") private val partner: String?,
    @SerializedName("ecpm") private val ecpm: Double,
    @SerializedName("pr") private val priority: Int,
    @SerializedName("pid") private val placement: String
)
