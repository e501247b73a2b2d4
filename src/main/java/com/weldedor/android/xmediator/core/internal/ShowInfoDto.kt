package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** One waterfall instance's outcome as an event reports it: network, eCPM, latency, or the error it failed with. */
internal class ShowInfoDto(
    @SerializedName("id") private val partnerId: String,
    @SerializedName("name") private val subnetwork: String,
    @SerializedName("sub_network") private val networkName: String?,
    @SerializedName("ecpm") private val ecpm: Float,
    @SerializedName("creative_id") private val creativeId: String?,
    @SerializedName("revenue_precision") private val revenuePrecision: String?,
    @SerializedName("latency") private val latencyMillis: Long?,
    @SerializedName("error_latency") private val errorLatencyMillis: Long?,
    @SerializedName("error_code") private val failureCode: String?,
    @SerializedName("mediation") private val mediationId: String,
    @SerializedName("origin") private val origin: PlacementIdentifiersDto?,
)
