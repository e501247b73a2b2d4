/*
 * Maps the JSON keys sequence, min_value_ratio and idx to private fields for Gson.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class SequenceRule(
    @SerializedName("sequence") private val sequence: List<String>,
    @SerializedName("min_value_ratio") private val minValueRatio: Float,
    @SerializedName("idx") private val idx: Int
)
