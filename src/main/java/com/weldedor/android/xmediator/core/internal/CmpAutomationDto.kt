package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** Wire form of [CmpAutomationResult]. */
internal class CmpAutomationDto(
    @SerializedName("status") private val status: String,
    @SerializedName("cmp_name") private val cmpName: String?,
    @SerializedName("cmp_version") private val cmpVersion: String?,
    @SerializedName("can_request_ads") private val canRequestAds: Boolean?,
)
