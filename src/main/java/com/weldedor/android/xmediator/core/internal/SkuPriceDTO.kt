/*
 * Gson-mapped price entry for one SKU; only the unc count is declared nullable.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class SkuPriceDTO(
    @SerializedName("sku") private val sku: String,
    @SerializedName("pc") private val priceCount: Int,
    @SerializedName("usd") private val priceUsd: Double,
    @SerializedName("unc") private val unitCount: Int?
)
