/*
 * Gson serialization shape of a purchase. The private fields are never read in Kotlin code, so
 * they reach JSON only through Gson under their SerializedName keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

@Suppress("UnusedPrivateProperty")
internal class PurchaseDto(
    @SerializedName("id") private val eventId: String,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("event_timestamp") private val eventTimestamp: Long,
    @SerializedName("amount") private val amount: Double,
    @SerializedName("currency") private val currency: String,
    @SerializedName("sku") private val sku: String?,
    @SerializedName("name") private val name: String?,
)
