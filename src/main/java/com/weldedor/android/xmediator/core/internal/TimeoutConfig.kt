package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** The lifecycle scope ("lcs") of a waterfall request: how long the ad's load has run and how many loads its lifecycle made. */
internal data class TimeoutConfig(
    @SerializedName("ad_lifetime") val adLifeTimeout: Long?,
    @SerializedName("last_placement_id") val lastPlacementId: String?,
    @SerializedName("load_time") val loadTimeout: Long,
    @SerializedName("count") val idempotencyCount: Int,
)
