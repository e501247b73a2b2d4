/*
 * Gson model for a placement config, mapping the short JSON keys tf_id, uat and utt to named
 * fields. The by_type map keeps the JSON key order.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class PlacementConfigDto(
    @SerializedName("tf_id") private val tfId: String,
    @SerializedName("uat") private val userAdTime: Int,
    @SerializedName("utt") private val userTrialTime: Int,
    @SerializedName("by_type") private val byType: LinkedHashMap<String, ImpressionMetricsDto>,
    @SerializedName("iap") private val inAppProducts: ArrayList<SkuPriceDTO>,
)
