package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** One time-frame entry of the behavioral stats time series ("tfs"); times in seconds. */
internal class InitStatsDto(
    @SerializedName("tf") private val timeframe: Long,
    @SerializedName("sc") private val sessionCount: Int,
    @SerializedName("uat") private val userAdTime: Int,
    @SerializedName("utt") private val userTrialTime: Int,
    @SerializedName("by_type") private val byType: LinkedHashMap<String, ImpressionMetricsDto>,
    @SerializedName("iap") private val inAppProducts: ArrayList<SkuPriceDTO>,
)
