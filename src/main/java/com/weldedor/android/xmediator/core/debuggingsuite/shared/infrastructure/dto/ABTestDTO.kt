package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * Data Transfer Object for A/B tests.
 */
internal data class ABTestDTO(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("user_group")
    val userGroup: String,
    @SerializedName("groups")
    val groups: List<ABGroupDTO>,
)
