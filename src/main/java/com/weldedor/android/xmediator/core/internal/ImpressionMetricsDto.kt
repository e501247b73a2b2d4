/*
 * Gson-mapped impression metrics: count and cost per mille, plus classification and view time,
 * which default to null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ImpressionMetricsDto(
    @SerializedName("imp")
    private val impressions: Int,
    @SerializedName("cpm")
    private val costPerMille: Double,
    @SerializedName("cls")
    private val classification: Int? = null,
    @SerializedName("vt")
    private val viewTime: Long? = null
)
