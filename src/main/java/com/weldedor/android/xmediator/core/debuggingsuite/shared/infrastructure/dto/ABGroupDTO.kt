package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * Data Transfer Object for A/B test groups.
 */
internal data class ABGroupDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("percent")
    val percent: Int,
    @SerializedName("mediators")
    val mediators: List<String>,
)
