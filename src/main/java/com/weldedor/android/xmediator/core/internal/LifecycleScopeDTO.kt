package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** The lifecycle scope ("lcs") of an event: readiness checks, load time, and the ad lifecycle's age and load count. */
internal class LifecycleScopeDTO(
    @SerializedName("checks") private val checks: CheckCounters?,
    @SerializedName("load_time") private val loadTimeMillis: Long?,
    @SerializedName("ad_lifetime") private val lifecycleDuration: Long,
    @SerializedName("count") private val lifecycleCount: Int,
)
