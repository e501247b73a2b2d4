/*
 * Holds counts of ads added, used, expired and dropped from a cache, plus nullable eCPM average,
 * max, min and lost-average, which Gson serializes under short keys such as "aa" and "ecpm_av".
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoCacheFlowDto(
    @SerializedName("aa") private val adsAdded: Long,
    @SerializedName("au") private val adsUsed: Long,
    @SerializedName("ae") private val adsExpired: Long,
    @SerializedName("ad") private val adsDropped: Long,
    @SerializedName("ecpm_av") private val ecpmAverage: Double?,
    @SerializedName("ecpm_mx") private val ecpmMax: Double?,
    @SerializedName("ecpm_mn") private val ecpmMin: Double?,
    @SerializedName("ecpm_la") private val ecpmLostAverage: Double?,
)
