/*
 * Maps a placement's type and its lifecycle, waterfall and placement ids to snake_case JSON keys
 * for Gson; only type is nullable.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class PlacementIdentifiersDto(
    @SerializedName("type")
    private val type: String?,
    @SerializedName("lifecycle_id")
    private val lifecycleId: String,
    @SerializedName("waterfall_id")
    private val waterfallId: String,
    @SerializedName("placement_id")
    private val placementId: String
)
