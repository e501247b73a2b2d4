/*
 * Gson-mapped app-user attributes under the given JSON keys; every property is private with no
 * getter, so Kotlin callers cannot read them back, only Gson through reflection.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class AppUserAttributesDto(
    @SerializedName("app_user_id") private val appUserId: String? = null,
    @SerializedName("\$install_date") private val installDate: Long? = null,
    @SerializedName("\$lt_iap_count") private val iapCount: Int? = null,
    @SerializedName("\$lt_iap_spend") private val iapSpend: Double? = null,
    @SerializedName("\$iap_currency") private val iapCurrency: String? = null,
    @SerializedName("\$cp") private val campaignProperties: Map<String, Any?>,
    @SerializedName("\$plugins") private val plugins: Map<String, Any>? = null,
)
