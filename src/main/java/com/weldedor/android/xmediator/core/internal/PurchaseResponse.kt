package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** The answer of `xmediator/purchase`: the purchase's amount in USD, and the user context. */
internal class PurchaseResponse(
    @SerializedName("value") val value: Double?,
    @SerializedName("context") val context: UserContextDto?,
)
