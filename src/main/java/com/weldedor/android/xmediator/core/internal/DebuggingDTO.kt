/*
 * Gson maps the JSON fields targeted_abs and exclude_eps onto this immutable data class.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class DebuggingDto(
    @SerializedName("targeted_abs")
    val targetedABs: List<TargetAbDto>,
    @SerializedName("exclude_eps")
    val excludeEps: Boolean,
)
